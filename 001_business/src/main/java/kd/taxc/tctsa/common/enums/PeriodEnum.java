/*
 * Ties each filing-period code to two localized labels: one for enterprise filing cards and one
 * for dashboard axes. The static helpers convert between code, enum and label, through getByCode
 * or a linear scan of values(). A code or label that matches nothing yields null, except in
 * getShowNameByPeriod, which yields an empty string.
 */
package kd.taxc.tctsa.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 填报周期：1 月度，2 季度，3 半年度，4 年度
 */
public enum PeriodEnum {
    MONTH("1"),
    SEASON("2"),
    HALFYEAR("3"),
    YEAR("4");

    private final String code;

    PeriodEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 卡片名称（与企业填报卡片上的名称一致）
     */
    public String getCardName() {
        switch (this) {
            case MONTH:
                return ResManager.loadKDString("月度", "EnterpriseFillItemPlugin_1", "taxc-tctsa-formplugin", new Object[0]);
            case SEASON:
                return ResManager.loadKDString("季度", "EnterpriseFillItemPlugin_2", "taxc-tctsa-formplugin", new Object[0]);
            case HALFYEAR:
                return ResManager.loadKDString("半年度", "EnterpriseFillItemPlugin_3", "taxc-tctsa-formplugin", new Object[0]);
            // YEAR is served by this default branch. A constant added later without its own case
            // would also get the yearly label.
            default:
                return ResManager.loadKDString("年度", "EnterpriseFillItemPlugin_4", "taxc-tctsa-formplugin", new Object[0]);
        }
    }

    /**
     * 看板横轴名称
     */
    public String getShowName() {
        switch (this) {
            case MONTH:
                return ResManager.loadKDString("(月份)", "PeriodEnum_0", "taxc-tctsa-common", new Object[0]);
            case SEASON:
                return ResManager.loadKDString("(季度)", "PeriodEnum_1", "taxc-tctsa-common", new Object[0]);
            case HALFYEAR:
                return ResManager.loadKDString("(半年度)", "PeriodEnum_2", "taxc-tctsa-common", new Object[0]);
            // As with the card name, YEAR and any later constant without a case fall through to
            // the yearly axis label.
            default:
                return ResManager.loadKDString("(年度)", "PeriodEnum_3", "taxc-tctsa-common", new Object[0]);
        }
    }

    public static PeriodEnum getByCode(String code) {
        for (PeriodEnum e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }

    public static String getCardNameeByPeriod(String code) {
        PeriodEnum e = getByCode(code);
        return e == null ? null : e.getCardName();
    }

    /**
     * Compares against the exact text getCardName returns at call time, so name must be that
     * localized label. Anything else, including null, returns null.
     */
    public static String getPeriodByCardName(String name) {
        for (PeriodEnum e : values()) {
            if (e.getCardName().equals(name)) {
                return e.code;
            }
        }
        return null;
    }

    /**
     * An unknown or null period gives an empty string, so the result can be concatenated without a
     * null check.
     */
    public static String getShowNameByPeriod(String period) {
        PeriodEnum e = getByCode(period);
        return e == null ? "" : e.getShowName();
    }
}
