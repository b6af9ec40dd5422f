/*
 * Associates each of the seven dimension dropdown codes (1 to 7) of the tax statistics detail
 * table with the TaxStatisticColEnum column that should come first.
 */
package kd.taxc.tctsa.common.enums;

/**
 * 税务统计明细表的统计维度（下拉 dimension 的值）及其首列
 */
public enum TaxStatisticDimensionEnum {
    /**
     * 按组织
     */
    ORG("1", TaxStatisticColEnum.ORG),
    /**
     * 按税种
     */
    TAXTYPE("2", TaxStatisticColEnum.TAXTYPE),
    /**
     * 按所属期
     */
    PERIOD("3", TaxStatisticColEnum.SKSSQZ),
    /**
     * 按管理区域
     */
    MANAGAREAS("4", TaxStatisticColEnum.MANAGAREAS),
    /**
     * 按行业
     */
    INDUSTRY("5", TaxStatisticColEnum.INDUSTRYNAME),
    /**
     * 按业务板块
     */
    BIZSEGMENT("6", TaxStatisticColEnum.BIZSEGMENTNAME),
    /**
     * 按注册地址
     */
    AREA("7", TaxStatisticColEnum.AREA);

    private final String code;
    private final TaxStatisticColEnum firstColEnum;

    TaxStatisticDimensionEnum(String code, TaxStatisticColEnum firstColEnum) {
        this.code = code;
        this.firstColEnum = firstColEnum;
    }

    public String getCode() {
        return code;
    }

    public TaxStatisticColEnum getFirstColEnum() {
        return firstColEnum;
    }

    /**
     * 下拉值对应的枚举；空值或未知值取第一项（不返回 null）
     */
    public static TaxStatisticDimensionEnum getEnumByCode(String code) {
        for (TaxStatisticDimensionEnum e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        // Unknown or null codes resolve to ORG. For example, code 8 yields ORG, whose leading
        // column is orgname, exactly as code 1 would.
        return values()[0];
    }
}
