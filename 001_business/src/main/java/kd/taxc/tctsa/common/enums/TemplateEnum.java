/*
 * Mirrors seventeen constants of the kd.taxc.bdtaxr TemplateEnum. Declare type, fill page and view
 * page are all read from the wrapped constant at call time, so this enum stores no page names of
 * its own.
 */
package kd.taxc.tctsa.common.enums;

/**
 * 申报表类型对应的填报页面与查看页面（同 kd.taxc.bdtaxr 的 TemplateEnum，逐项委托）
 */
public enum TemplateEnum {
    ZZSYBNSR(kd.taxc.bdtaxr.common.enums.TemplateEnum.ZZSYBNSR),
    ZZSYBNSR_YBHZ(kd.taxc.bdtaxr.common.enums.TemplateEnum.ZZSYBNSR_YBHZ),
    ZZSYBNSR_ZJG(kd.taxc.bdtaxr.common.enums.TemplateEnum.ZZSYBNSR_ZJG),
    ZZSYBNSR_FZJG(kd.taxc.bdtaxr.common.enums.TemplateEnum.ZZSYBNSR_FZJG),
    ZZSXGMNSR(kd.taxc.bdtaxr.common.enums.TemplateEnum.ZZSXGMNSR),
    ZZSYJSKB(kd.taxc.bdtaxr.common.enums.TemplateEnum.ZZSYJSKB),
    FJSF(kd.taxc.bdtaxr.common.enums.TemplateEnum.FJSF),
    XFS(kd.taxc.bdtaxr.common.enums.TemplateEnum.XFS),
    QYSDSJB(kd.taxc.bdtaxr.common.enums.TemplateEnum.QYSDSJB),
    QYSDSNB(kd.taxc.bdtaxr.common.enums.TemplateEnum.QYSDSNB),
    YHS(kd.taxc.bdtaxr.common.enums.TemplateEnum.YHS),
    CCXWS(kd.taxc.bdtaxr.common.enums.TemplateEnum.CCXWS),
    FCSCZTDSYS(kd.taxc.bdtaxr.common.enums.TemplateEnum.FCSCZTDSYS),
    CZTDSYS(kd.taxc.bdtaxr.common.enums.TemplateEnum.CZTDSYS),
    SZYS_A(kd.taxc.bdtaxr.common.enums.TemplateEnum.SZYS_A),
    QTSF_TYSBB(kd.taxc.bdtaxr.common.enums.TemplateEnum.QTSF_TYSBB),
    QTSF_FSSTYSBB(kd.taxc.bdtaxr.common.enums.TemplateEnum.QTSF_FSSTYSBB);

    /**
     * Holds only the bdtaxr constant of the same name, so a new type here needs a matching
     * constant there.
     */
    private final kd.taxc.bdtaxr.common.enums.TemplateEnum template;

    TemplateEnum(kd.taxc.bdtaxr.common.enums.TemplateEnum template) {
        this.template = template;
    }

    public static TemplateEnum getEnumByDeclareType(String type) {
        for (TemplateEnum e : values()) {
            // Matches on the wrapped constant's declare type. A null or unlisted type matches
            // nothing and yields null.
            if (e.template.getDeclareType().equals(type)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Each getter forwards to the wrapped constant, so the values always agree with the bdtaxr
     * definitions.
     */
    public String getDeclareType() {
        return template.getDeclareType();
    }

    public String getDeclarePage() {
        return template.getDeclarePage();
    }

    public String getDeclareShowPage() {
        return template.getDeclareShowPage();
    }
}
