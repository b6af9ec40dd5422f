/*
 * Associates the single tax prefix yhs with the form tctb_taxtype_period, which holds its
 * filing-period settings. getEnumByCode resolves a prefix by exact match.
 */
package kd.taxc.tctsa.common.enums;

/**
 * 税种申报期限配置：税种前缀与保存该配置的实体。
 * 实体行 {org, taxtype（税种前缀）, modifydate, modifier, entryentity{taxrate, period(month/season/halfyear/year),
 * isverify, hdrate, effectivedate, expirydate}}
 */
public enum TaxTypeComboEnum {
    YHS("yhs", "tctb_taxtype_period");

    private final String code;
    private final String formId;

    TaxTypeComboEnum(String code, String formId) {
        this.code = code;
        this.formId = formId;
    }

    public String getCode() {
        return code;
    }

    public String getFormId() {
        return formId;
    }

    public static TaxTypeComboEnum getEnumByCode(String code) {
        for (TaxTypeComboEnum e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        // Any other prefix, including null, returns null.
        return null;
    }
}
