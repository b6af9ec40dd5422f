/*
 * Draws one bar series of amounts on a histogram chart, with the category axis set from keys, and
 * refreshes the chart. Names in keys and amounts in vals are matched by position.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;

/**
 * 排行柱状图：类目为名称，值为金额（万元）；isX 为 false 时横向（类目在 Y 轴）
 */
public class HistogramChartHelper {

    public static void showCustomChart(HistogramChart chart, List<String> keys, List<BigDecimal> vals, String color, boolean isX) {
        // When isX is true, bars stand upright with names along X. When it is false, they lie flat
        // with names on Y and amounts on X.
        if (isX) {
            chart.createXAxis("", AxisType.category).setCategorys(keys);
            chart.createYAxis("", AxisType.value);
        } else {
            chart.createXAxis("", AxisType.value);
            chart.createYAxis("", AxisType.category).setCategorys(keys);
        }
        BarSeries series = chart.createSeries(ResManager.loadKDString("金额(万元)", "HistogramChartHelper_0", "taxc-tctsa-formplugin", new Object[0]));
        series.setBarWidth("12px");
        series.setColor(color);
        // The BigDecimal amounts are copied into a Number array, which is the form the series
        // takes.
        series.setData(vals.toArray(new Number[0]));
        chart.setShowTooltip(true);
        // Nothing reaches the client until refresh is called, so this stays last.
        chart.refresh();
    }
}
