// Stand-in for kd.taxc.bdtaxr's OrgFuncEnum: org functions (org view numbers) the project names.
package kd.taxc.bdtaxr.common.enums;

public enum OrgFuncEnum {
    /** 税务职能（税务视图） */
    TAX("40");

    private final String number;

    OrgFuncEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
