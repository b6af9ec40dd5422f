/*
 * Translates a custom data-source table type string into this module's TemplateEnum constant by
 * exact, case-sensitive match over six entries. The declaration pages are reached through
 * getTemplate.
 */
package kd.taxc.tctsa.common.enums;

/**
 * 取数数据源的表类型（tctb_custom_datasource.type）对应的申报表类型
 */
public enum TableTypeMapTemplateTypeEnum {
    ZZSYBNSR("zzsybnsr", TemplateEnum.ZZSYBNSR),
    ZZSXGMNSR("zzsxgmnsr", TemplateEnum.ZZSXGMNSR),
    FJSF("fjsf", TemplateEnum.FJSF),
    QYSDSJB("qysdsjb", TemplateEnum.QYSDSJB),
    QYSDSNB("qysdsnb", TemplateEnum.QYSDSNB),
    CCXWS("ccxws", TemplateEnum.CCXWS);

    private final String tableType;
    private final TemplateEnum template;

    TableTypeMapTemplateTypeEnum(String tableType, TemplateEnum template) {
        this.tableType = tableType;
        this.template = template;
    }

    public String getTableType() {
        return tableType;
    }

    public TemplateEnum getTemplate() {
        return template;
    }

    public static TableTypeMapTemplateTypeEnum getEnumByTableType(String tabletype) {
        for (TableTypeMapTemplateTypeEnum e : values()) {
            if (e.tableType.equals(tabletype)) {
                return e;
            }
        }
        // Unlisted, differently cased or null table types return null, so getTemplate cannot be
        // chained on the result without a check.
        return null;
    }
}
