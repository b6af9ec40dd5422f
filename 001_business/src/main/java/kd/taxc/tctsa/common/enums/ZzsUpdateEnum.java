/*
 * Maps a taxtypes code from the VAT return entry to a tax type id through getTaxTypeByCode.
 */
package kd.taxc.tctsa.common.enums;

/**
 * 增值税申报表分录税种（tcvat_nsrxx.entryentity.taxtypes）对应的税种 id：1 增值税，2 附加税费（城建税，
 * 调用方另行拆分），3 消费税
 */
public enum ZzsUpdateEnum {
    ZZS("1", "1"),
    FJS("2", "6"),
    XFS("3", "2");

    private final String code;
    private final String taxType;

    ZzsUpdateEnum(String code, String taxType) {
        this.code = code;
        this.taxType = taxType;
    }

    public String getCode() {
        return code;
    }

    public String getTaxType() {
        return taxType;
    }

    /**
     * Scans the constants in declaration order. A null or unknown code falls through to null. For
     * example, "2" gives "6" and "4" gives null.
     */
    public static String getTaxTypeByCode(String taxtypesCode) {
        for (ZzsUpdateEnum e : values()) {
            if (e.code.equals(taxtypesCode)) {
                return e.taxType;
            }
        }
        return null;
    }
}
