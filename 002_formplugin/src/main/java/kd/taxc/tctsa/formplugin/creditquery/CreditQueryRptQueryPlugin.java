/*
 * Supplies the credit query report's rows: the filter is normalized by CreditQueryRptQueryHelper,
 * turned into a query filter, and passed with the demote and year settings to collectDateSet.
 */
package kd.taxc.tctsa.formplugin.creditquery;

import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.taxc.tctsa.business.creditquery.CreditQueryRptQueryHelper;

/**
 * 信用查询报表取数
 */
public class CreditQueryRptQueryPlugin extends AbstractReportListDataPlugin {
    public CreditQueryRptQueryPlugin() {
    }

    public DataSet query(ReportQueryParam reportQueryParam, Object object) {
        FilterInfo filterInfo = reportQueryParam.getFilter();
        filterInfo = CreditQueryRptQueryHelper.getCorrectFilterInfo(filterInfo);
        // demoterange and yearfield1 are passed through String.valueOf, so a null value becomes
        // the text "null", while demotequery is cast to Boolean and yearfield to Date.
        return CreditQueryRptQueryHelper.collectDateSet(reportQueryParam, CreditQueryRptQueryHelper.getFilter(filterInfo), String.valueOf(filterInfo.getFilterItem("demoterange").getValue()), (Boolean) filterInfo.getFilterItem("demotequery").getValue(), String.valueOf(filterInfo.getFilterItem("yearfield1").getValue()), (Date) filterInfo.getFilterItem("yearfield").getValue(),this.getClass().getName());
    }
}
