/*
 * Links each filling type code to the import field that must hold its value, and checks whether an
 * imported row fills that field.
 */
package kd.taxc.tctsa.common.enums;

import com.alibaba.fastjson.JSONObject;

/**
 * 填报事项的填报类型与导入数据中对应的字段：1 金额 amount，2 数值 decimal，3 文本 sxcontent
 */
public enum FillingTypeEnum {
    AMOUNT("1", "amount"),
    DECIMAL("2", "decimal"),
    CONTENT("3", "sxcontent");

    private final String code;
    private final String field;

    FillingTypeEnum(String code, String field) {
        this.code = code;
        this.field = field;
    }

    public String getCode() {
        return code;
    }

    public String getField() {
        return field;
    }

    /**
     * 导入行中该填报类型对应的字段是否有值
     */
    public static boolean checkFillingType(String fillingtype, JSONObject obj) {
        if (obj == null) {
            return false;
        }
        // Only the first constant whose code matches is used; an unknown or null fillingtype gets
        // through the loop and returns false.
        for (FillingTypeEnum e : values()) {
            if (e.code.equals(fillingtype)) {
                Object v = obj.get(e.field);
                // Whitespace-only text counts as empty, so a value of "  " fails the check.
                return v != null && !v.toString().trim().isEmpty();
            }
        }
        return false;
    }
}
