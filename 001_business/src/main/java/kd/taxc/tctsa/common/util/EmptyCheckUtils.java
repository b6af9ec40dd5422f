/*
 * isEmpty checks types in a fixed order and returns at the first match, and isNotEmpty is its
 * negation.
 */
package kd.taxc.tctsa.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 判空：null、空字符串、空集合/Map、长度为 0 的数组（含基本类型数组）、数据为空的 TaxResult 为空；
 * 其余（含 Boolean.FALSE、0、空白字符串）不为空
 */
public class EmptyCheckUtils {

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Array.getLength works for primitive arrays too, such as int[0].
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof TaxResult) {
            // The check recurses on the data, so a TaxResult wrapping an empty list is empty.
            return isEmpty(((TaxResult<?>) obj).getData());
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
