package kd.taxc.tctsa.common.constant;

/**
 * 申报进度查询报表的过滤字段标识
 */
public class SsbProcessQueryConstant {

    /**
     * 多选纳税组织（与 SsbQueryContainerEnum.ORG 同一字段）
     */
    public static final String ORG = "orgs";

    /**
     * 查询日期
     */
    public static final String DATE_FIELD = "datefield";

    /**
     * 税种
     */
    public static final String TAX_TYPE = "taxtype";
}
