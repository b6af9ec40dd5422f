/*
 * Null-tolerant string checks and left padding.
 */
package kd.taxc.tctsa.common.util;

/**
 * 字符串工具（null 安全）
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 左补字符到至少 length 位，如 ("3", 2, '0') 得 "03"
     */
    public static String fillCharAtLeft(String s, int length, char c) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        // Never truncates: "12345" padded to 3 stays "12345", and null padded to 2 with '0' gives
        // "00".
        while (sb.length() < length) {
            sb.insert(0, c);
        }
        return sb.toString();
    }
}
