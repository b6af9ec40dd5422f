/*
 * Lists the columns of the tax burden rate detail table in this order: organization, tax type and
 * period; current-period figures; the same figures for the prior-year period; a year-on-year
 * change rate; then industry, area, declaration type, number and id. Every column id except sbbid
 * ends in col. Every type is StringType apart from taxtype, which is LongType, so amounts and
 * rates are carried as strings. createDynamicCol returns all seventeen after
 * BizCommomUtil.moveFirst.
 */
package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataType;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;
import kd.taxc.tctsa.common.util.BizCommomUtil;

/**
 * 税负率明细表的列（列标识、取数键、类型），所属期列取 "skssqq,skssqz"
 */
public enum TaxrateColEnum {
    /**
     * 纳税组织
     */
    ORG(new RowMetaMsgInfo("orgcol", "orgid", DataType.StringType)),
    /**
     * 税种
     */
    TAXTYPE(new RowMetaMsgInfo("taxtypecol", "taxtype", DataType.LongType)),
    /**
     * 税款所属期
     */
    SQSSQ(new RowMetaMsgInfo("ssqcol", "skssqq,skssqz", DataType.StringType)),
    /**
     * 本期实纳
     */
    CURRENTPAY(new RowMetaMsgInfo("currentpaycol", "bqybtse", DataType.StringType)),
    /**
     * 本期减免
     */
    TAXSAVINGS(new RowMetaMsgInfo("taxsavingscol", "jmse", DataType.StringType)),
    /**
     * 本期应税所得额
     */
    TAXABLEINCOME(new RowMetaMsgInfo("taxableincomecol", "yssr", DataType.StringType)),
    /**
     * 本期税负率
     */
    TAXRATIO(new RowMetaMsgInfo("taxratiocol", "fsl", DataType.StringType)),
    /**
     * 同期实纳
     */
    LASTCURRENTPAY(new RowMetaMsgInfo("lastcurrentpaycol", "lastcurrentpay", DataType.StringType)),
    /**
     * 同期减免
     */
    LASTTAXSAVINGS(new RowMetaMsgInfo("lasttaxsavingscol", "lastjmse", DataType.StringType)),
    /**
     * 同期应税所得额
     */
    LASTTAXABLEINCOME(new RowMetaMsgInfo("lasttaxableincomecol", "lasttaxableincome", DataType.StringType)),
    /**
     * 同期税负率
     */
    LASTTAXRATIO(new RowMetaMsgInfo("lasttaxratiocol", "lasttaxratio", DataType.StringType)),
    /**
     * 同比变化率
     */
    COMPAREDRATE(new RowMetaMsgInfo("comparedratecol", "comparedrate", DataType.StringType)),
    /**
     * 行业
     */
    INDUSTRYNAME(new RowMetaMsgInfo("industrynamecol", "industryname", DataType.StringType)),
    /**
     * 管理区域
     */
    MANAGAREAS(new RowMetaMsgInfo("managareascol", "managareas", DataType.StringType)),
    /**
     * 申报表类型
     */
    TABLETYPE(new RowMetaMsgInfo("tabletypecol", "tabletype", DataType.StringType)),
    /**
     * 申报表编号
     */
    SBBNO(new RowMetaMsgInfo("sbbnocol", "sbbno", DataType.StringType)),
    /**
     * 申报表 id
     */
    SBBID(new RowMetaMsgInfo("sbbid", "sbbid", DataType.StringType));

    /**
     * The current-period keys bqybtse, jmse, yssr and fsl are the same keys TaxStatisticColEnum
     * uses. The four prior-year keys all start with last.
     */
    private final RowMetaMsgInfo rowMetaMsgInfo;

    TaxrateColEnum(RowMetaMsgInfo rowMetaMsgInfo) {
        this.rowMetaMsgInfo = rowMetaMsgInfo;
    }

    public RowMetaMsgInfo getRowMetaMsgInfo() {
        return rowMetaMsgInfo;
    }

    /**
     * 全部列（按声明顺序），列标识为 firstFieldId 的列移到第一位
     */
    public static List<RowMetaMsgInfo> createDynamicCol(String firstFieldId) {
        // A fresh list is built per call, in declaration order, before the dimension's first
        // column is moved ahead.
        List<RowMetaMsgInfo> cols = new ArrayList<>();
        for (TaxrateColEnum e : values()) {
            cols.add(e.rowMetaMsgInfo);
        }
        return BizCommomUtil.moveFirst(cols, firstFieldId);
    }
}
