/*
 * Serializes and parses JSON with fastjson, writing dates in one fixed pattern.
 */
package kd.taxc.tctsa.common.json;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具：日期写成 yyyy-MM-dd HH:mm:ss，读时亦接受该格式
 */
public class JsonUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String toJson(Object obj) {
        return JSON.toJSONStringWithDateFormat(obj, DATE_FORMAT);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // Null, empty or whitespace-only input returns null before fastjson is called.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, cls);
    }
}
