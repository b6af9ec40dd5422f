/*
 * Associates each of the five dimension dropdown codes of the tax burden rate detail table with
 * the TaxrateColEnum column to lead with. No dimension uses the tax type column.
 */
package kd.taxc.tctsa.common.enums;

/**
 * 税负率明细表的统计维度（下拉 dimension 的值）及其首列
 */
public enum TaxrateDimensionEnum {
    /**
     * 按组织
     */
    ORG("1", TaxrateColEnum.ORG),
    /**
     * 按所属期
     */
    PERIOD("2", TaxrateColEnum.SQSSQ),
    /**
     * 按行业
     */
    INDUSTRY("3", TaxrateColEnum.INDUSTRYNAME),
    /**
     * 按管理区域
     */
    MANAGAREAS("4", TaxrateColEnum.MANAGAREAS),
    /**
     * 按申报表类型
     */
    TABLETYPE("5", TaxrateColEnum.TABLETYPE);

    private final String code;
    private final TaxrateColEnum firstColEnum;

    TaxrateDimensionEnum(String code, TaxrateColEnum firstColEnum) {
        this.code = code;
        this.firstColEnum = firstColEnum;
    }

    public String getCode() {
        return code;
    }

    public TaxrateColEnum getFirstColEnum() {
        return firstColEnum;
    }

    /**
     * 下拉值对应的枚举；空值或未知值取第一项（不返回 null）
     */
    public static TaxrateDimensionEnum getEnumByCode(String code) {
        for (TaxrateDimensionEnum e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        // Unknown or null codes resolve to ORG, the first constant, whose leading column id is
        // orgcol.
        return values()[0];
    }
}
