/*
 * Maps yes and no to the flag codes "1" and "0".
 */
package kd.taxc.tctsa.common.enums;

/**
 * 是否标识（字段值 "1"/"0"）
 */
public enum BooleanEnum {
    YES("1"),
    NO("0");

    private final String code;

    BooleanEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
