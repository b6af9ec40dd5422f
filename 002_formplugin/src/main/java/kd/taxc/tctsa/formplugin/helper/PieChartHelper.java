/*
 * Counts organisations by credit level and draws the counts as a pie chart and a bar chart in
 * matching colours, then writes the total to a label. CreditQueryRptQueryHelper turns the filter
 * values into query filter arrays. The first array gives the levels counted. In a demotion query,
 * the second array gives the earlier levels that countDemoted compares against, and each
 * organisation is counted by how far it fell. drawChart returns the counts it drew, keyed by level
 * or demotion label.
 */
package kd.taxc.tctsa.formplugin.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.taxc.tctsa.business.creditquery.CreditQueryRptQueryHelper;
import kd.taxc.tctsa.common.enums.CreditLevelEnum;
import kd.taxc.tctsa.common.enums.RangeLevelEnum;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.StringUtil;

/**
 * 多组织信用级别占比（饼图 + 竖状图）；降级查询时为降级组织占比
 */
public class PieChartHelper {

    /**
     * Colours are assigned by entry position and cycle after six, so a seventh entry reuses the
     * first colour.
     */
    private static final String[] COLORS = {"#40A9FF", "#73D13D", "#FFC53D", "#FF7A45", "#F5222D", "#BFBFBF"};

    public Map<String, Integer> drawChart(PieChart pieChart, HistogramChart histogramChart, List<Long> orgs, Date yearfield,
            String creditlevel1, Boolean demoteQuery, Date compareYear, String demoteRange, String labelKey) {
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.getFilterItems().add(new FilterItemInfo("orgs", orgs));
        filterInfo.getFilterItems().add(new FilterItemInfo("yearfield", yearfield));
        filterInfo.getFilterItems().add(new FilterItemInfo("compareyear", compareYear));
        filterInfo.getFilterItems().add(new FilterItemInfo("creditlevel1", creditlevel1));
        // A null demoteQuery counts as false, both here and when choosing the counting method
        // below.
        filterInfo.getFilterItems().add(new FilterItemInfo("demotequery", Boolean.TRUE.equals(demoteQuery)));
        List<QFilter[]> filters = CreditQueryRptQueryHelper.getFilter(filterInfo);
        // The helper must return at least one filter array, and at least two when demoteQuery is
        // true.
        Map<Long, String> levels = levelsByOrg(filters.get(0));
        Map<String, Integer> counts = Boolean.TRUE.equals(demoteQuery)
                ? countDemoted(levels, levelsByOrg(filters.get(1)), demoteRange) : countLevels(levels);

        // Both charts are cleared before new series are created, so a redraw replaces the old data
        // instead of adding to it.
        pieChart.clearData();
        histogramChart.clearData();
        PieSeries pieSeries = pieChart.createSeries(ResManager.loadKDString("组织数", "PieChartHelper_0", "taxc-tctsa-formplugin", new Object[0]));
        pieSeries.setRadius("40%", "65%");
        histogramChart.createXAxis(ResManager.loadKDString("(级别)", "PieChartHelper_1", "taxc-tctsa-formplugin", new Object[0]), AxisType.category)
                .setCategorys(new ArrayList<>(counts.keySet()));
        histogramChart.createYAxis(ResManager.loadKDString("(组织数)", "PieChartHelper_2", "taxc-tctsa-formplugin", new Object[0]), AxisType.value);
        BarSeries barSeries = histogramChart.createSeries(ResManager.loadKDString("组织数", "PieChartHelper_0", "taxc-tctsa-formplugin", new Object[0]));
        int i = 0;
        int total = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // Example: the entry at position 6 gets COLORS[6 % 6], which is the first colour
            // again.
            String color = COLORS[i++ % COLORS.length];
            pieSeries.addData(new ItemValue(entry.getKey(), entry.getValue(), color));
            barSeries.addData(entry.getKey(), entry.getValue(), color);
            // Summed over the drawn entries; for example, counts of 3 and 2 give a total of 5 in
            // the label.
            total += entry.getValue();
        }
        Label label = pieChart.getView().getControl(labelKey);
        // The label key is looked up on the pie chart's view; if no control comes back, the total
        // is simply not shown.
        if (label != null) {
            label.setText(String.format(ResManager.loadKDString("共%s户", "PieChartHelper_3", "taxc-tctsa-formplugin", new Object[0]), total));
        }
        return counts;
    }

    /**
     * 组织 -> 信用级别（无级别为空串）
     */
    private Map<Long, String> levelsByOrg(QFilter[] filters) {
        Map<Long, String> levels = new HashMap<>();
        for (DynamicObject obj : TaxcMainServiceHelper.queryDiy(filters, TaxcMainServiceHelper.selectFields1)) {
            // A row with no rating year is skipped entirely. A row with a year but no level is
            // kept as "" so the organisation still counts. If an organisation has several rows,
            // the last one wins.
            if (obj.getDate("taxcreditrating.year") != null) {
                String level = obj.getString("taxcreditrating.creditlevel");
                levels.put(obj.getLong("orgid"), StringUtil.isEmpty(level) ? "" : level);
            }
        }
        return levels;
    }

    private Map<String, Integer> countLevels(Map<Long, String> levels) {
        // LinkedHashMap keeps the enum's declaration order, which becomes the chart order.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (CreditLevelEnum e : CreditLevelEnum.values()) {
            // A level is counted only on an exact match with the enum's level text, and levels
            // with a count of zero are left out.
            int n = (int) levels.values().stream().filter(e.getLevel()::equals).count();
            if (n > 0) {
                counts.put(e.getLevel(), n);
            }
        }
        // Every level that getByLevel does not recognise is gathered under the display name of
        // NONE_RANK.
        int none = (int) levels.values().stream().filter(l -> CreditLevelEnum.getByLevel(l) == null).count();
        if (none > 0) {
            counts.put(CreditLevelEnum.getTaxNameByType(CreditLevelEnum.NONE_RANK), none);
        }
        return counts;
    }

    /**
     * 两年都有评级的组织：按降级幅度计数，未达降级标准的计入"未降级"
     */
    private Map<String, Integer> countDemoted(Map<Long, String> current, Map<Long, String> before, String demoteRange) {
        // TreeMap sorts the labels as strings, so the position of the "not demoted" entry depends
        // on how it sorts against the others.
        Map<String, Integer> counts = new TreeMap<>();
        String notDemoted = ResManager.loadKDString("未降级", "PieChartHelper_4", "taxc-tctsa-formplugin", new Object[0]);
        for (Map.Entry<Long, String> entry : current.entrySet()) {
            String previous = before.get(entry.getKey());
            // An organisation missing from the earlier year is skipped and appears under no label
            // at all.
            if (previous == null) {
                continue;
            }
            String key = notDemoted;
            String range = RangeLevelEnum.getlevelsByRangeLevel(entry.getValue(), demoteRange);
            if (range != null) {
                // The range string holds two comma lists joined by "|". The first lists earlier
                // levels, and the second gives the label at the same position. Example: range
                // "X,Y|L1,L2" with previous level "Y" gives index 1 and key "L2".
                String[] parts = range.split("\\|");
                List<String> rangeLevels = Arrays.asList(parts[0].split(","));
                int index = rangeLevels.indexOf(previous);
                if (index >= 0) {
                    // The label list must be at least as long as the level list, or this index is
                    // out of bounds.
                    key = parts[1].split(",")[index];
                }
            }
            // Adds one to the label's count, starting the count at 1 when the label is new.
            counts.merge(key, 1, Integer::sum);
        }
        return counts;
    }
}
