/*
 * Maps the taxtype ids found on payment records to the Chinese names of VAT and its three
 * surcharges, matching ids by exact string comparison.
 */
package kd.taxc.tctsa.common.enums;

/**
 * 缴款记录（bdtaxr_pay_record.taxtype）中增值税及附加的税种名称
 */
public enum PayRecordTaxTypeEnum {
    ZZS("1", "增值税"),
    CJS("6", "城市维护建设税"),
    JYFFJ("19", "教育费附加"),
    DFJYFJ("20", "地方教育附加");

    private final String taxTypeId;
    private final String taxName;

    PayRecordTaxTypeEnum(String taxTypeId, String taxName) {
        this.taxTypeId = taxTypeId;
        this.taxName = taxName;
    }

    public String getTaxTypeId() {
        return taxTypeId;
    }

    public String getTaxName() {
        return taxName;
    }

    /**
     * Returns the name typed as Object. An unmatched or null id gives null, because equals is
     * called on each constant's id rather than on the argument.
     */
    public static Object getTaxNameByType(String taxtypeId) {
        for (PayRecordTaxTypeEnum e : values()) {
            if (e.taxTypeId.equals(taxtypeId)) {
                return e.taxName;
            }
        }
        return null;
    }
}
