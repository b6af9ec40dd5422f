// Stand-in for kd.taxc.bdtaxr's TaxTypeEnum: a tax and the declare template types (tcvat_nsrxx.type) of its main tables.
package kd.taxc.bdtaxr.common.taxdeclare.constant;

public enum TaxTypeEnum {
    TCVAT("zzs", new String[]{"zzsybnsr", "zzsxgmnsr", "zzsybnsr_ybhz", "zzsybnsr_zjg", "zzsybnsr_fzjg"});

    private final String code;
    private final String[] templates;

    TaxTypeEnum(String code, String[] templates) {
        this.code = code;
        this.templates = templates;
    }

    public String getCode() {
        return code;
    }

    public String[] getTemplates() {
        return templates.clone();
    }
}
