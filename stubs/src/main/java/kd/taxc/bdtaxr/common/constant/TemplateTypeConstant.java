// Stand-in for kd.taxc.bdtaxr's TemplateTypeConstant: declare template type -> display name (from TemplateEnum).
package kd.taxc.bdtaxr.common.constant;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.enums.TemplateEnum;

public class TemplateTypeConstant {

    public static Map<String, String> getNsrtypemap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (TemplateEnum e : TemplateEnum.values()) {
            map.put(e.getDeclareType(), e.getName());
        }
        return map;
    }
}
