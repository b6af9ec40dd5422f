/*
 * Maps a tax type id string to the declaration types the filing-progress query searches. It
 * resolves by exact match and defaults to OTHER.
 */
package kd.taxc.tctsa.common.enums;

/**
 * 申报进度查询：税种 id 对应要查的申报表类型（tcvat_nsrxx.type）。未列出的税种走财产和行为税、通用申报
 */
public enum TaxTypeEndDateEnum {
    ZZS("1", new String[]{"zzsybnsr", "zzsxgmnsr", "zzsybnsr_ybhz", "zzsybnsr_zjg", "zzsybnsr_fzjg", "zzsyjskb"}),
    XFS("2", new String[]{"xfs"}),
    QYS("3", new String[]{"qysdsjb", "qysdsnb"}),
    CJS("6", new String[]{"fjsf"}),
    FCS("7", new String[]{"fcscztdsys", "ccxws"}),
    YHS("8", new String[]{"yhs", "ccxws"}),
    CZTDS("9", new String[]{"cztdsys", "fcscztdsys", "ccxws"}),
    JYFFJ("19", new String[]{"fjsf"}),
    DFJYFJ("20", new String[]{"fjsf"}),
    /**
     * OTHER's empty code also matches an empty-string id directly, which gives the same result as
     * the fallback.
     */
    OTHER("", new String[]{"ccxws", "qtsf_tysbb", "qtsf_fsstysbb"});

    private final String code;
    private final String[] types;

    TaxTypeEndDateEnum(String code, String[] types) {
        this.code = code;
        this.types = types;
    }

    public String getCode() {
        return code;
    }

    public String[] getTypes() {
        // Returns a copy, so callers cannot alter the array shared by the constant.
        return types.clone();
    }

    /**
     * 税种 id 的枚举；未列出的税种返回 OTHER（不返回 null）
     */
    public static TaxTypeEndDateEnum getEnumByCode(String taxtypeId) {
        for (TaxTypeEndDateEnum e : values()) {
            if (e.code.equals(taxtypeId)) {
                return e;
            }
        }
        return OTHER;
    }
}
