/*
 * Maps each grouping dropdown code of the filing-progress query table to the SsbColEnum column
 * that leads the table under that grouping.
 */
package kd.taxc.tctsa.common.enums;

/**
 * 申报进度查询表的分组（下拉 group 的值）及其首列
 */
public enum SsbTotalGroupEnum {
    /**
     * 按组织
     */
    ORG("1", SsbColEnum.ORG),
    /**
     * 按所属期
     */
    PERIOD("2", SsbColEnum.SQSSQ),
    /**
     * 按申报表类型
     */
    TYPE("3", SsbColEnum.TYPE),
    /**
     * 按申报状态
     */
    DECLARESTATUS("4", SsbColEnum.DECLARESTATUS),
    /**
     * 按缴款状态
     */
    PAYSTATUS("5", SsbColEnum.PAYSTATUS);

    private final String code;
    private final SsbColEnum firstColEnum;

    SsbTotalGroupEnum(String code, SsbColEnum firstColEnum) {
        this.code = code;
        this.firstColEnum = firstColEnum;
    }

    public String getCode() {
        return code;
    }

    public SsbColEnum getFirstColEnum() {
        return firstColEnum;
    }

    /**
     * 下拉值对应的枚举；空值或未知值取第一项（不返回 null）
     */
    public static SsbTotalGroupEnum getEnumByCode(String code) {
        for (SsbTotalGroupEnum e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        // Falls back to ORG, the first declared constant. A null code also lands here, because
        // equals is called on the constant's code, so the result is never null.
        return values()[0];
    }
}
