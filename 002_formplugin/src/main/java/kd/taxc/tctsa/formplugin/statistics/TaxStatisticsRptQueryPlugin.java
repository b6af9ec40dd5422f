/*
 * Supplies report rows by passing the query's filter and this class's fully qualified name to
 * TaxStatisticsRptQueryHelper.handler, and returns the DataSet it builds.
 */
package kd.taxc.tctsa.formplugin.statistics;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.taxc.tctsa.business.statistics.TaxStatisticsRptQueryHelper;

public class TaxStatisticsRptQueryPlugin extends AbstractReportListDataPlugin {
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) {
        FilterInfo filterInfo = reportQueryParam.getFilter();
        return TaxStatisticsRptQueryHelper.handler(filterInfo, this.getClass().getName());
    }
}
