/*
 * Lists the tax credit levels in rank order, from A at 1 to D at 5, with 6 reserved for no level.
 * It converts between a level and its rank.
 */
package kd.taxc.tctsa.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 纳税信用级别及其排序号（A>B>M>C>D，无级别排 6）
 */
public enum CreditLevelEnum {
    A("A", "1"),
    B("B", "2"),
    M("M", "3"),
    C("C", "4"),
    D("D", "5");

    /**
     * 无信用级别的排序号
     */
    public static final String NONE_RANK = "6";

    private final String level;
    private final String rank;

    CreditLevelEnum(String level, String rank) {
        this.level = level;
        this.rank = rank;
    }

    public String getLevel() {
        return level;
    }

    public String getRank() {
        return rank;
    }

    /**
     * 级别与排序号互查：传级别（如 "A"）得排序号（"1"）；传排序号得级别，排序号 6 得"未评级"；都不是则原样返回
     */
    public static String getTaxNameByType(String value) {
        // A null input returns null instead of throwing.
        if (value == null) {
            return null;
        }
        // Each constant is tested first by its level and then by its rank, on trimmed input. For
        // example, " b " matches B's level ignoring case and returns "2", while "3" matches M's
        // rank and returns "M".
        for (CreditLevelEnum e : values()) {
            if (e.level.equalsIgnoreCase(value.trim())) {
                return e.rank;
            }
            if (e.rank.equals(value.trim())) {
                return e.level;
            }
        }
        // Reached only when no constant matched; "6" returns the localized no-rating text.
        if (NONE_RANK.equals(value.trim())) {
            return ResManager.loadKDString("未评级", "CreditLevelEnum_0", "taxc-tctsa-common", new Object[0]);
        }
        // Input that is neither a level nor a rank is returned untouched, untrimmed, so "X" comes
        // back as "X".
        return value;
    }

    /**
     * Matches ignoring case but does not trim; a null level makes equalsIgnoreCase return false,
     * so the method returns null.
     */
    public static CreditLevelEnum getByLevel(String level) {
        for (CreditLevelEnum e : values()) {
            if (e.level.equalsIgnoreCase(level)) {
                return e;
            }
        }
        return null;
    }
}
