/*
 * Lists the columns of the tax statistics detail table, each a RowMetaMsgInfo holding a column id,
 * a data key and a DataType. The four amount columns (taxable income, tax payable or refundable
 * this period, tax due and relief) are BigDecimalType, while the rate and all descriptive fields
 * are strings. createDynamicCol returns all seventeen in declaration order after
 * BizCommomUtil.moveFirst. TaxStatisticDimensionEnum pairs each dimension with one of these
 * constants as its leading column.
 */
package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataType;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;
import kd.taxc.tctsa.common.util.BizCommomUtil;

/**
 * 税务统计明细表的列（列标识、取数键、类型）。组织列标识为 orgname（orgid 等为隐藏字段）
 */
public enum TaxStatisticColEnum {
    /**
     * 纳税组织
     */
    ORG(new RowMetaMsgInfo("orgname", "orgid", DataType.StringType)),
    /**
     * 税种
     */
    TAXTYPE(new RowMetaMsgInfo("taxtype", "taxtype", DataType.StringType)),
    /**
     * 税款所属期
     */
    SKSSQZ(new RowMetaMsgInfo("skssqz", "skssqz", DataType.StringType)),
    /**
     * 申报表类型
     */
    TABLETYPE(new RowMetaMsgInfo("tabletype", "tabletype", DataType.StringType)),
    /**
     * 属地
     */
    APANAGE(new RowMetaMsgInfo("apanage", "apanage", DataType.StringType)),
    /**
     * 应税收入
     */
    TAXABLEINCOME(new RowMetaMsgInfo("yssr", "yssr", DataType.BigDecimalType)),
    /**
     * 本期应补退税额
     */
    CURRENTPAY(new RowMetaMsgInfo("bqybtse", "bqybtse", DataType.BigDecimalType)),
    /**
     * 应纳税额
     */
    YNSE(new RowMetaMsgInfo("ynse", "ynse", DataType.BigDecimalType)),
    /**
     * 减免税额
     */
    JMSE(new RowMetaMsgInfo("jmse", "jmse", DataType.BigDecimalType)),
    /**
     * 税负率
     */
    FSL(new RowMetaMsgInfo("fsl", "fsl", DataType.StringType)),
    /**
     * 管理区域
     */
    MANAGAREAS(new RowMetaMsgInfo("managareas", "managareas", DataType.StringType)),
    /**
     * 行业
     */
    INDUSTRYNAME(new RowMetaMsgInfo("industryname", "industryname", DataType.StringType)),
    /**
     * 业务板块
     */
    BIZSEGMENTNAME(new RowMetaMsgInfo("bizsegmentname", "bizsegmentname", DataType.StringType)),
    /**
     * 注册地址
     */
    AREA(new RowMetaMsgInfo("area", "area", DataType.StringType)),
    /**
     * 数据来源
     */
    DATASOURCE(new RowMetaMsgInfo("datasouce", "datasouce", DataType.StringType)),
    /**
     * 申报表 id
     */
    SBBID(new RowMetaMsgInfo("sbbid", "sbbid", DataType.StringType)),
    /**
     * 申报表编号
     */
    SBBNO(new RowMetaMsgInfo("sbbno", "sbbno", DataType.StringType));

    /**
     * Only ORG has a column id that differs from its data key, so the organization column is
     * identified by orgname while its value is read from orgid.
     */
    private final RowMetaMsgInfo rowMetaMsgInfo;

    TaxStatisticColEnum(RowMetaMsgInfo rowMetaMsgInfo) {
        this.rowMetaMsgInfo = rowMetaMsgInfo;
    }

    /**
     * Returns the instance held by the constant itself, not a copy.
     */
    public RowMetaMsgInfo getRowMetaMsgInfo() {
        return rowMetaMsgInfo;
    }

    /**
     * 全部列（按声明顺序），列标识为 firstFieldId 的列移到第一位
     */
    public static List<RowMetaMsgInfo> createDynamicCol(String firstFieldId) {
        // A fresh ArrayList is built on every call, so the order given to moveFirst is always
        // declaration order, whatever earlier calls did.
        List<RowMetaMsgInfo> cols = new ArrayList<>();
        for (TaxStatisticColEnum e : values()) {
            cols.add(e.rowMetaMsgInfo);
        }
        return BizCommomUtil.moveFirst(cols, firstFieldId);
    }
}
