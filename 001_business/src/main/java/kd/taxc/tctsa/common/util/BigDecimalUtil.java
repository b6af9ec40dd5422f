/*
 * Arithmetic helpers that take mixed operands and first convert them through toBigDecimal.
 * multiplyObject and the scaled subtractObject round HALF_UP. divideObject returns null instead of
 * dividing by zero. checkPrecision enforces an integer-digit and fraction-digit limit by throwing
 * KDBizException.
 */
package kd.taxc.tctsa.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 金额运算：操作数可为 BigDecimal、其他数字或数字字符串，null 与空串按 0 计
 */
public class BigDecimalUtil {

    public static BigDecimal toBigDecimal(Object obj) {
        if (obj == null) {
            return BigDecimal.ZERO;
        }
        if (obj instanceof BigDecimal) {
            return (BigDecimal) obj;
        }
        if (obj instanceof Number) {
            // Going through toString keeps the decimal text. A Double 0.1 becomes 0.1, not its
            // binary expansion, but NaN or Infinity make the constructor throw
            // NumberFormatException.
            return new BigDecimal(obj.toString());
        }
        String s = obj.toString().trim();
        if (s.isEmpty()) {
            return BigDecimal.ZERO;
        }
        // Any other type is parsed from its trimmed text, and non-numeric text throws
        // NumberFormatException.
        return new BigDecimal(s);
    }

    public static BigDecimal addObject(Object a, Object b) {
        return toBigDecimal(a).add(toBigDecimal(b));
    }

    public static BigDecimal subtractObject(Object a, Object b) {
        return toBigDecimal(a).subtract(toBigDecimal(b));
    }

    public static BigDecimal subtractObject(Object a, Object b, int scale) {
        return subtractObject(a, b).setScale(scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal multiplyObject(Object a, Object b, int scale) {
        return toBigDecimal(a).multiply(toBigDecimal(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * 除法，四舍五入；除数为 0 或 null 时返回 null
     */
    public static BigDecimal divideObject(Object a, Object b, int scale) {
        return divideObject(a, b, scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 除法，roundingMode 为 BigDecimal.ROUND_* 常量；除数为 0 或 null 时返回 null
     */
    public static BigDecimal divideObject(Object a, Object b, int scale, int roundingMode) {
        BigDecimal divisor = toBigDecimal(b);
        // compareTo treats 0 and 0.00 as equal, so both count as a zero divisor.
        if (divisor.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }
        return toBigDecimal(a).divide(divisor, scale, RoundingMode.valueOf(roundingMode));
    }

    public static String format(BigDecimal value, String pattern) {
        // A null value is formatted as zero.
        return new DecimalFormat(pattern).format(value == null ? BigDecimal.ZERO : value);
    }

    /**
     * 校验精度：整数位不超过 intDigits，小数位不超过 scale，否则抛出异常
     */
    public static void checkPrecision(BigDecimal value, int intDigits, int scale) {
        if (value == null) {
            return;
        }
        // Trailing zeros are stripped first, so 123.4500 counts as scale 2, not 4.
        BigDecimal v = value.stripTrailingZeros();
        int valueScale = Math.max(v.scale(), 0);
        // For 123.45 the precision is 5 and the scale is 2, giving 3 integer digits. For 1200,
        // stripped to scale -2 with precision 2, this gives 4. For 0.05 it gives -1, which never
        // exceeds the limit.
        int integerDigits = v.precision() - v.scale();
        if (valueScale > scale || integerDigits > intDigits) {
            throw new KDBizException(String.format(ResManager.loadKDString("数值超出精度(%1$s,%2$s)。", "BigDecimalUtil_0",
                    "taxc-tctsa-common", new Object[0]), intDigits, scale));
        }
    }
}
