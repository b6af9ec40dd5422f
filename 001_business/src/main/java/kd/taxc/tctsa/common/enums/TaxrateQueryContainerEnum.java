/*
 * Holds the filter control keys orgs and taxtype, read back through getCode.
 */
package kd.taxc.tctsa.common.enums;

/**
 * 税负率明细、税种分析报表的过滤控件标识
 */
public enum TaxrateQueryContainerEnum {
    ORG("orgs"),
    TAX_TYPE("taxtype");

    private final String code;

    TaxrateQueryContainerEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
