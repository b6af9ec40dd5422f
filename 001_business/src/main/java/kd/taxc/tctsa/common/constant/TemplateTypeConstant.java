/*
 * Exposes the form-type-to-name map by delegating to the bdtaxr module's class of the same name.
 */
package kd.taxc.tctsa.common.constant;

import java.util.Map;

/**
 * 申报表类型与名称的对照（同 kd.taxc.bdtaxr 的 TemplateTypeConstant）
 */
public class TemplateTypeConstant {

    public static Map<String, String> getNsrtypemap() {
        return kd.taxc.bdtaxr.common.constant.TemplateTypeConstant.getNsrtypemap();
    }
}
