// Stand-in for kd.taxc.bdtaxr's TemplateEnum: for each declare template type (tcvat_nsrxx.type), its display name, the
// form that fills it and the form that shows a declared one. The sibling declare apps' form ids are not visible here;
// the stand-in names them "<app>_declare_<type>" (fill) and "<app>_declare_<type>_view" (show).
package kd.taxc.bdtaxr.common.enums;

public enum TemplateEnum {
    ZZSYBNSR("zzsybnsr", "增值税及附加税费申报表（一般纳税人适用）", "tcvat"),
    ZZSYBNSR_YBHZ("zzsybnsr_ybhz", "增值税及附加税费申报表（一般纳税人汇总纳税）", "tcvat"),
    ZZSYBNSR_ZJG("zzsybnsr_zjg", "增值税申报表（总机构）", "tcvat"),
    ZZSYBNSR_FZJG("zzsybnsr_fzjg", "增值税申报表（分支机构）", "tcvat"),
    ZZSXGMNSR("zzsxgmnsr", "增值税及附加税费申报表（小规模纳税人适用）", "tcvat"),
    ZZSYJSKB("zzsyjskb", "增值税及附加税费预缴表", "tcvat"),
    FJSF("fjsf", "附加税费申报表", "tcvat"),
    XFS("xfs", "消费税申报表", "tcvat"),
    QYSDSJB("qysdsjb", "企业所得税月（季）度预缴纳税申报表", "tccit"),
    QYSDSNB("qysdsnb", "企业所得税年度纳税申报表", "tccit"),
    YHS("yhs", "印花税申报表", "tcret"),
    CCXWS("ccxws", "财产和行为税纳税申报表", "tcret"),
    FCSCZTDSYS("fcscztdsys", "房产税城镇土地使用税申报表", "tcret"),
    CZTDSYS("cztdsys", "城镇土地使用税申报表", "tcret"),
    SZYS_A("szys_a", "水资源税纳税申报表", "tcwat"),
    QTSF_TYSBB("qtsf_tysbb", "通用申报表", "totf"),
    QTSF_FSSTYSBB("qtsf_fsstysbb", "非税收入通用申报表", "totf");

    private final String declareType;
    private final String name;
    private final String app;

    TemplateEnum(String declareType, String name, String app) {
        this.declareType = declareType;
        this.name = name;
        this.app = app;
    }

    public static TemplateEnum getEnumByDeclareType(String type) {
        for (TemplateEnum e : values()) {
            if (e.declareType.equals(type)) {
                return e;
            }
        }
        return null;
    }

    public String getDeclareType() {
        return declareType;
    }

    public String getName() {
        return name;
    }

    public String getDeclarePage() {
        return app + "_declare_" + declareType;
    }

    public String getDeclareShowPage() {
        return app + "_declare_" + declareType + "_view";
    }
}
