/*
 * Resolves a declaration type string to a tax type id in two passes: first by exact membership in
 * a constant's declaration types, then by its prefix.
 */
package kd.taxc.tctsa.common.enums;

/**
 * 税种与申报表类型（tcvat_nsrxx.type）的归类：税种 id、申报表类型前缀、所含申报表类型
 */
public enum TctsaTypeEnum {
    TAX_ZZS("1", "zzs", new String[]{"zzsybnsr", "zzsxgmnsr", "zzsybnsr_ybhz", "zzsybnsr_zjg", "zzsybnsr_fzjg", "zzsyjskb"}),
    TAX_XFS("2", "xfs", new String[]{"xfs"}),
    TAX_QYS("3", "qysds", new String[]{"qysdsjb", "qysdsnb"}),
    TAX_FJS("6", "fjs", new String[]{"fjsf"}),
    TAX_FCS("7", "fcs", new String[]{"fcscztdsys"}),
    TAX_YHS("8", "yhs", new String[]{"yhs"}),
    TAX_CZTDS("9", "cztds", new String[]{"cztdsys"}),
    /**
     * TAX_SZYS with id 5 is declared last, so ids are not in ascending declaration order.
     */
    TAX_SZYS("5", "szys", new String[]{"szys_a"});

    private final String taxType;
    private final String taxPre;
    private final String[] declarationType;

    TctsaTypeEnum(String taxType, String taxPre, String[] declarationType) {
        this.taxType = taxType;
        this.taxPre = taxPre;
        this.declarationType = declarationType;
    }

    public String getTaxType() {
        return taxType;
    }

    public String getTaxPre() {
        return taxPre;
    }

    public String[] getDeclarationType() {
        return declarationType.clone();
    }

    /**
     * 申报表类型对应的税种 id：先找所含申报表类型完全相同的，再找前缀相同的；都没有返回 null
     */
    public static String getTaxTypeByTaxPre(String declareType) {
        if (declareType == null) {
            return null;
        }
        // The exact pass covers every listed type. For example, fcscztdsys is found in TAX_FCS and
        // returns 7.
        for (TctsaTypeEnum e : values()) {
            for (String t : e.declarationType) {
                if (t.equals(declareType)) {
                    return e.taxType;
                }
            }
        }
        // Prefixes are tried in declaration order, and none is a prefix of another. For example,
        // cztdsys_x appears in no list but starts with cztds, so it returns 9, while ccxws matches
        // no prefix and gives null.
        for (TctsaTypeEnum e : values()) {
            if (declareType.startsWith(e.taxPre)) {
                return e.taxType;
            }
        }
        return null;
    }
}
