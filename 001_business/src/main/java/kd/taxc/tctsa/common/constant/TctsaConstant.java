/*
 * Holds the date format used for period start-to-end text and a fixed palette of ten hex colours
 * that charts read in list order.
 */
package kd.taxc.tctsa.common.constant;

import java.util.Arrays;
import java.util.List;

import kd.taxc.tctsa.common.util.DateUtils;

/**
 * 税务统计应用常量
 */
public class TctsaConstant {

    /**
     * 所属期"起-止"的日期格式
     */
    public static final String FORMAT = DateUtils.YYYYMMDD_CHINESE;

    /**
     * Arrays.asList returns a fixed-size list, so callers of getColors cannot add or remove
     * colours; the same instance is shared by every caller.
     */
    private static final List<String> COLORS = Arrays.asList("#FFA940", "#40A9FF", "#73D13D", "#FFC53D", "#36CFC9",
            "#9254DE", "#F759AB", "#597EF7", "#FF7A45", "#BAE637");

    /**
     * 图表配色
     */
    public static List<String> getColors() {
        return COLORS;
    }
}
