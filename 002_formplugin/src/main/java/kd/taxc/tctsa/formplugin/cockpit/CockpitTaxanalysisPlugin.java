/*
 * Charts tax payable by month on a cockpit card, as either a trend line or a year-over-year bar
 * chart chosen from a listbox. The date range and tax types come from the parent page. initChat is
 * the hub: it queries tctb_tjsjb rows for the current range and for the same range a year earlier,
 * sums bqybtse per yyyy-MM month into ordered maps, and stores each month's row ids as JSON in the
 * page cache. The drawing methods turn those maps into chart series. click later reads the cached
 * ids back to open a detail report for a clicked point or bar, or opens a larger modal analysis
 * form for the current tab.
 */
package kd.taxc.tctsa.formplugin.cockpit;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ListboxItem;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.OrgUtils;
import kd.taxc.tctsa.common.util.StringUtil;
import kd.taxc.tctsa.formplugin.board.helper.ServiceFactory;

/**
 * The class registers itself as the listbox and chart click listener in registerListener, so tab
 * switches and chart clicks both come back to this instance and its page cache.
 */
public class CockpitTaxanalysisPlugin extends AbstractFormPlugin implements ListboxClickListener {
    private static final String LISTBOXAP = "listboxap";
    private static final String POSITION_VALUE = "30px";
    /**
     * Listbox item id for the trend tab; also the value cached under tabType, compared in
     * showForm, and used by createHistogramSeries as the current-year flag.
     */
    private static final String TREND = "1";
    /**
     * Listbox item id for the year-over-year tab; initChat draws the bar chart for any item id
     * other than TREND.
     */
    private static final String TONGBI = "2";
    /**
     * Form opened as a modal from the details button while the trend tab is shown; TONGBI_METADATA
     * is opened otherwise.
     */
    private static final String TREND__METADATA = "tctsa_single_trend";
    private static final String TONGBI_METADATA = "tctsa_single_tongbi";
    private static final String QUERYDETAILS = "querydetails";
    private static final String POINTLINECHARTAP = "pointlinechartap";
    private static final String HISTOGRAMCHARTAP = "histogramchartap";
    /**
     * Unit label keyed by "3", the only key read, used as the trend chart's value-axis name;
     * amounts are divided by 10000 to match it.
     */
    private final static Map<String, String> RMB_UNIT = new HashMap<>();
    static {
        RMB_UNIT.put("3", ResManager.loadKDString("（万元）","CockpitTaxanalysisPlugin_0","taxc-tctsa-formplugin",new Object[0]));
    }

    /**
     * Fills the listbox with the two tabs and draws the trend tab first; initChat reads the parent
     * view's model, so a parent page holding startdate, enddate and taxtype is required.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 获取listBox控件
        Listbox listboxap = this.getControl(LISTBOXAP);
        // 构建单项控件选值
        ArrayList<ListboxItem> items = new ArrayList<>();
        items.add(new ListboxItem(TREND,ResManager.loadKDString("趋势图","CockpitTaxanalysisPlugin_1","taxc-tctsa-formplugin",new Object[0])));
        items.add(new ListboxItem(TONGBI,ResManager.loadKDString("同比图","CockpitTaxanalysisPlugin_2","taxc-tctsa-formplugin",new Object[0])));
        listboxap.addItems(items);
        initChat(TREND);
    }

    // 单选listbox控件回调事件，tab页切换
    @Override
    public void listboxClick(ListboxEvent evt) {
        // The item id is TREND or TONGBI, and initChat re-queries and redraws on every switch
        // instead of reusing earlier results.
        String itemId = evt.getItemId();
        initChat(itemId);
    }

    /**
     * Routes listbox clicks to listboxClick, and clicks on both charts and on the details button
     * to click.
     */
    @Override
    public void registerListener(EventObject e) {
        // 获取listBox控件
        Listbox listbox = this.getControl(LISTBOXAP);
        listbox.addListboxClickListener(this);
        PointLineChart chart = this.getControl(POINTLINECHARTAP);
        chart.addClickListener(this);
        HistogramChart histogramChart = this.getView().getControl(HISTOGRAMCHARTAP);
        histogramChart.addClickListener(this);
        this.addClickListeners(QUERYDETAILS);
    }

    /**
     * 查询数据并按页签类型绘制趋势图或同比图
     * @param type
     */
    private void initChat(String type) {
        // Cached so the details button in click opens the form that matches the tab currently
        // shown.
        getPageCache().put("tabType",type);
        Date startDate = getStartDate();
        Date endDate = getEndDate();
        // Decides the trend range: a span of six months or less is charted whole, and a longer one
        // is cut to the last six months.
        Boolean lessThanSixMonths = isLessSixMonth(startDate, endDate);
        Date tongbiStart = getTongbiStart(startDate, endDate);
        QFilter currentqFilter = getQFilter(startDate, endDate);
        // The previous-year filter covers the same span shifted back one year; each getQFilter
        // call also sets control visibility and may add an org condition.
        QFilter previousqFilter = getQFilter(DateUtils.addYear(startDate, -1), DateUtils.addYear(endDate, -1));
        // Trend months example: a start in February and an end in December exceed six months, so
        // the map starts on the first of July and holds July to December at zero.
        Map<String, BigDecimal> currentAmountMap = initAmountMap(lessThanSixMonths ? startDate
                : DateUtils.getFirstDateOfMonth(DateUtils.addMonth(endDate, -5)), endDate);
        // Both year-over-year maps span the same months one year apart, so they have the same
        // number of entries in the same order, which drawTongbiChart relies on when it pairs them
        // by position.
        Map<String, BigDecimal> tongbiCurrentAmountMap = initAmountMap(tongbiStart, endDate);
        Map<String, BigDecimal> previousAmountMap = initAmountMap(DateUtils.addYear(tongbiStart, -1), DateUtils.addYear(endDate, -1));
        List<Long> finalTypeList = getFinalTypeList();
        QFilter typeFilter = new QFilter("taxtype", "in", finalTypeList);
        currentqFilter = currentqFilter.and(typeFilter);
        previousqFilter = previousqFilter.and(typeFilter);
        // One current query feeds both current maps, because setAmount keeps only rows whose
        // skssqz month is a key of the map it is given.
        DynamicObjectCollection currenttjsjbInfos =
            QueryServiceHelper.query("tctb_tjsjb", "id,org,skssqq,skssqz,taxtype,bqybtse",
                new QFilter[] {currentqFilter});
        DynamicObjectCollection previoustjsjbInfos =
            QueryServiceHelper.query("tctb_tjsjb", "id,org,skssqq,skssqz,taxtype,bqybtse",
                new QFilter[] {previousqFilter});
        // Per-month lists of matched row ids, keyed yyyy-MM like the amount maps, later serialized
        // for click lookups.
        Map<String,List<Long>> currentpkids = new HashMap<>(32); 
        Map<String,List<Long>> tongbiCurrentpkids = new HashMap<>(32); 
        Map<String,List<Long>> previouspkids = new HashMap<>(32);
        setAmount(currentAmountMap, currenttjsjbInfos,currentpkids,"skssqz", "bqybtse","id");
        setAmount(tongbiCurrentAmountMap, currenttjsjbInfos,tongbiCurrentpkids,"skssqz", "bqybtse","id");
        setAmount(previousAmountMap, previoustjsjbInfos,previouspkids,"skssqz", "bqybtse","id");
        // An empty id map is cached as null, so a later chart click finds no ids and opens no
        // report.
        getPageCache().put("currentpagecache",EmptyCheckUtils.isEmpty(currentpkids) ? null : SerializationUtils.toJsonString(currentpkids));
        getPageCache().put("tongbicurrentpagecache",EmptyCheckUtils.isEmpty(tongbiCurrentpkids) ? null : SerializationUtils.toJsonString(tongbiCurrentpkids));
        getPageCache().put("previouspagecache",EmptyCheckUtils.isEmpty(previouspkids) ? null : SerializationUtils.toJsonString(previouspkids));
        PointLineChart chart = this.getControl(POINTLINECHARTAP);
        HistogramChart customchart = this.getControl(HISTOGRAMCHARTAP);
        // This branch runs after both getQFilter calls, so its setVisible calls decide which of
        // the two charts stays shown.
        if (TREND.equalsIgnoreCase(type)) {// 走势图
            chart.clearData();
            this.getView().setVisible(false, HISTOGRAMCHARTAP);
            this.getView().setVisible(true, POINTLINECHARTAP);
            drawTrendChart(currentAmountMap, chart);
        } else { // 同比图
            customchart.clearData();
            this.getView().setVisible(false, POINTLINECHARTAP);
            this.getView().setVisible(true, HISTOGRAMCHARTAP);
            drawTongbiChart(tongbiCurrentAmountMap, previousAmountMap, customchart, endDate);
        }
    }

    /**
     * 查询时间段是否小于6个月
     * @param startDate
     * @param endDate
     * @return
     */
    private Boolean isLessSixMonth(Date startDate, Date endDate) {
        int month = DateUtils.getMonthDiff(startDate, endDate);
        Boolean lessThanSixMonths = false;
        // A month difference of 5 or less returns true, and any larger difference returns false.
        if (month <= 5) {
            lessThanSixMonths = true;
        } else{
            lessThanSixMonths = false;
        }
        return lessThanSixMonths;
    }

    /**
     * 获取同比开始月份
     * @param startDate
     * @param endDate
     * @return
     */
    private Date getTongbiStart(Date startDate, Date endDate) {
        // The bars stay inside the end date's year unless that year already has more than six
        // months in range. For example, a start in an earlier year and an end in April give
        // January 1 of the end year, while an end in September gives the first of April, covering
        // April to September.
        if (DateUtils.getYearOfDate(startDate) == DateUtils.getYearOfDate(endDate)) { //开始结束同年
            Boolean lessThanSixMonths = isLessSixMonth(startDate, endDate);
            if (lessThanSixMonths) {// 开始和结束同年，且跨度不超过6个月
                return startDate;
            } else { // 开始和结束同年，跨度超过6个月，取最近6个月
                return DateUtils.getFirstDateOfMonth(DateUtils.addMonth(endDate, -5));
            }
        } else { // 开始结束非同年
            Boolean lessThanSixMonths = isLessSixMonth(DateUtils.getFirstDateOfYear(endDate), endDate);
            if (lessThanSixMonths) {// 开始和结束跨年，结束年内不超过6个月，从结束年年初开始
                return DateUtils.getFirstDateOfYear(endDate);
            } else {// 开始和结束跨年，结束年内超过6个月，取最近6个月
                return DateUtils.getFirstDateOfMonth(DateUtils.addMonth(endDate,-5));
            }
        }
    }

    /**
     * 绘制本年与上年同期对比的柱状图及同比增长折线
     * @param currentAmountMap
     * @param previousAmountMap
     * @param customchart
     * @param endDate
     */
    private void drawTongbiChart(Map<String, BigDecimal> currentAmountMap, Map<String, BigDecimal> previousAmountMap, HistogramChart customchart, Date endDate) {
        // Categories follow the current map's insertion order. Values are scaled to ten-thousands
        // at two decimals, so 123456.78 becomes 12.35.
        List<String> categorys =  currentAmountMap.entrySet().stream().map(e -> e.getKey()).collect(Collectors.toList());
        List<BigDecimal> currentValues =  currentAmountMap.entrySet().stream().map(e -> e.getValue().divide(BigDecimal.valueOf(10000L),2,RoundingMode.HALF_UP)).collect(Collectors.toList());
        List<BigDecimal> previousValues =  previousAmountMap.entrySet().stream().map(e -> e.getValue().divide(BigDecimal.valueOf(10000L),2,RoundingMode.HALF_UP)).collect(Collectors.toList());
        // The y-axis is a value axis named with the ten-thousand unit and is given dotted
        // light-grey split lines.
        Axis yAxis = createValueAxis(customchart, ResManager.loadKDString("(万元)","CockpitTaxanalysisPlugin_0","taxc-tctsa-formplugin",new Object[0]), false);
        Map<String, Object> splitLine = new HashMap<>();
        Map<String, Object> lineStyle = new HashMap<>();
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle",lineStyle);
        yAxis.setPropValue("splitLine",splitLine);
        // Turns a yyyy-MM key into a month label: characters 5 to 7 of a key ending in -07 give 7,
        // shown through the localized %s月份 pattern. click reverses this by dropping the last two
        // characters of the label.
        List<String> newCategorys = categorys.stream().map(s -> String.format(ResManager.loadKDString("%s月份","CockpitTaxanalysisPlugin_3","taxc-tctsa-formplugin",new Object[0]),Integer.valueOf(s.substring(5,7)))).collect(Collectors.toList());
        createCategoryAxis(customchart, "", newCategorys, true);
        // 设置系列名称（年份）
        int year = DateUtils.getYearOfDate(endDate);
        String yearName = String.format(ResManager.loadKDString("%s年","CockpitTaxanalysisPlugin_4","taxc-tctsa-formplugin",new Object[0]),Integer.valueOf(year));
        String previousYearName = String.format(ResManager.loadKDString("%s年","CockpitTaxanalysisPlugin_4","taxc-tctsa-formplugin",new Object[0]),Integer.valueOf(year - 1));
        // The previous year is added first with flag "0" and the current year second with "1".
        // createHistogramSeries picks the bar gradient from this flag, and click reads the year
        // from the first four characters of the series name.
        createHistogramSeries(customchart, ResManager.loadKDString(previousYearName,"Taxanalysis_2","CockpitTaxanalysisPlugin_5",new Object[0]), previousValues.toArray(new Number[0]),"0");
        createHistogramSeries(customchart, ResManager.loadKDString(yearName,"Taxanalysis_taxc-tctsa-formplugin","CockpitTaxanalysisPlugin_13",new Object[0]), currentValues.toArray(new Number[0]),"1");
        List<BigDecimal> tbchangList = new ArrayList<>(256);
        int i = 0;
        // Monthly growth is (current − previous) / previous at four decimals, multiplied by 100 to
        // give a percentage. For example, 12.00 against 10.00 gives 0.2000 and is charted as
        // 20.0000; a null result from divideObject is charted as zero.
        for(BigDecimal current : currentValues) {
            BigDecimal growthBigDecimal
                = BigDecimalUtil.divideObject(
                    BigDecimalUtil.subtractObject(current, previousValues.get(i)), previousValues.get(i), 4, 4);
             if (growthBigDecimal == null) {
                 growthBigDecimal = BigDecimal.ZERO;
             }
             tbchangList.add(growthBigDecimal.multiply(new BigDecimal(100)));
             i++;
        }
        createLineSeries(customchart, ResManager.loadKDString("同比增长(%)","CockpitTaxanalysisPlugin_6","taxc-tctsa-formplugin",new Object[0]),tbchangList, "#F57582");
        customchart.setName(new LocaleString(""));
        customchart.setLegendAlign(XAlign.right, YAlign.top);
        customchart.setLegendPropValue("padding", new Integer[]{0, 30, 0, 35});
        customchart.setMargin(Position.top, "20px");
        customchart.setMargin(Position.right, POSITION_VALUE);
        customchart.setMargin(Position.left, POSITION_VALUE);
        // Unlike the trend chart, the legend is shown here because two bar series and the growth
        // line share the chart.
        customchart.setShowLegend(true);
        customchart.setShowTooltip(true);
        customchart.setLegendVertical(false); 
        customchart.refresh();
    }

    /**
     * 按月份累加金额，并记录每个月份对应的单据id
     * @param amountMap
     * @param resultCol
     * @param pkids
     * @param periodField
     * @param amountField
     * @param idField
     */
    private void setAmount(Map<String, BigDecimal> amountMap, DynamicObjectCollection resultCol, Map<String,List<Long>> pkids, String periodField,
            String amountField, String idField) {
        // Rows whose month is not a key of amountMap are skipped, which trims one query result to
        // each map's own range. Each hit adds bqybtse to the month total, rounds half-up to two
        // decimals and appends the row id; the list is put back so that a month's first list gets
        // stored.
        for (DynamicObject object : resultCol) {
            BigDecimal amount = object.getBigDecimal(amountField);
            Date periodDate = object.getDate(periodField);
            String dateStr = DateUtils.format(periodDate, "yyyy-MM");
            Long id = object.getLong(idField);
            if (amountMap.containsKey(dateStr)) {
                List<Long> ids = pkids.getOrDefault(dateStr, new ArrayList<>());
                BigDecimal newAmount = amountMap.get(dateStr).add(amount);
                amountMap.put(dateStr, newAmount.setScale(2, BigDecimal.ROUND_HALF_UP));
                ids.add(id);
                pkids.put(dateStr, ids);
            }
        }
    }

    /**
     * 初始化区间内各月份金额为0
     * @param startDate
     * @param endDate
     * @return Map<String,BigDecimal>
     */
    private Map<String, BigDecimal> initAmountMap(Date startDate, Date endDate) {
        // The LinkedHashMap keeps months in the order getMonthBetween returns them, which becomes
        // the x-axis order. The keys must match the yyyy-MM strings that setAmount formats, or no
        // amounts are summed.
        List<String> monthList = DateUtils.getMonthBetween(startDate, endDate);
        Map<String,BigDecimal> amountMap = new LinkedHashMap<>(monthList.size());
        for(String month: monthList){
            amountMap.put(month, BigDecimal.ZERO);
        }
        return amountMap;
    }

    /**
     *  趋势图
     * @param amountMap
     * @param chart
     */
    private void drawTrendChart(Map<String, BigDecimal> amountMap, PointLineChart chart) {
        chart.clearData();
        // Trend categories are the raw yyyy-MM keys, so a click name on this chart is used
        // directly as the key into the cached id map.
        List<String> categorys = amountMap.entrySet().stream().map(e -> e.getKey()).collect(Collectors.toList());
        Axis xAxis = createCategoryAxis(chart,ResManager.loadKDString("月份","CockpitTaxanalysisPlugin_7","taxc-tctsa-formplugin",new Object[0]));
        xAxis.setCategorys(categorys);
        // Dividing by 10000 always gives a terminating decimal, so divide without a scale does not
        // throw; the result is then rounded to two decimals.
        List<BigDecimal> outputValues = amountMap.entrySet().stream().map(e -> e.getValue().divide(new BigDecimal(10000)).setScale(2, BigDecimal.ROUND_HALF_UP)).collect(Collectors.toList());
        createLine(chart, outputValues);
        chart.setLegendAlign(XAlign.right, YAlign.top);
        chart.setLegendVertical(false);
        // Only one series is drawn, so the legend is hidden.
        chart.setShowLegend(false);
        chart.setMargin(Position.top, POSITION_VALUE);
        chart.setMargin(Position.right, POSITION_VALUE);
        chart.setMargin(Position.left, POSITION_VALUE);
        chart.setMargin(Position.bottom, "0px");
        chart.setName(new LocaleString(ResManager.loadKDString("","CockpitTaxanalysisPlugin_8","taxc-tctsa-formplugin",new Object[0])));
        chart.setTitleAlign(XAlign.left, YAlign.top);
        chart.refresh();
    }

    /**
     * Adds the value axis named with the RMB_UNIT label, then a single total-tax series in the
     * given color.
     */
    private void createLine(PointLineChart chart, List<BigDecimal> outputValues) {
        List<BigDecimal> lineData = new ArrayList<>(100);
        createValueAxis(chart, RMB_UNIT.get("3"));
        outputValues.forEach(output -> lineData.add(output));
        createLineSeries(chart, ResManager.loadKDString("纳税总额","CockpitTaxanalysisPlugin_9","taxc-tctsa-formplugin",new Object[0]), lineData, "#9EB8FF");
    }

    /**
     * This overload and the next have the same body, one for each chart type, because each series
     * is created by the chart it belongs to.
     */
    private void createLineSeries(PointLineChart pointLineChart, String name, List<BigDecimal> values, String color) {
        LineSeries lineSeries = pointLineChart.createLineSeries(name);
        lineSeries.setItemColor(color);
        lineSeries.setData(values.toArray(new Number[0]));
    }

    private void createLineSeries(HistogramChart customchart, String name, List<BigDecimal> values, String color) {
        LineSeries lineSeries = customchart.createLineSeries(name);
        lineSeries.setItemColor(color);
        lineSeries.setData(values.toArray(new Number[0]));
    }

    /**
     * Builds the category x-axis for the trend chart: name at the axis end, ticks hidden and a
     * grey axis line from setLineColor; the caller sets the categories.
     */
    private Axis createCategoryAxis(PointLineChart pointLineChart, String name) {
        Axis axis = pointLineChart.createXAxis(name, AxisType.category);
        axis.setPropValue("nameLocation", "end");// 轴名称显示位置
        axis.setPropValue("position", "bottom");
        // 刻度线配置
        Map<String, Object> axisTick = new HashMap<String, Object>();
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        axis.setPropValue("nameGap", "5");
        Map map = new HashMap();
        int[] padding = {0, 0, 0, 0};
        map.put("padding", padding);// 轴名称样式
        axis.setPropValue("nameTextStyle", map);
        setLineColor(axis, "#999999");// 设置轴线颜色
        return axis;
    }

    /**
     * 
     * 说明：创建折线图的值轴（Y轴）
     *
     */
    private Axis createValueAxis(PointLineChart pointLineChart, String name) {
        // 设置左边轴属性
        Axis axis = pointLineChart.createYAxis(name, AxisType.value);
        // Dotted light-grey split lines run across the plot, the same style drawTongbiChart gives
        // its value axis.
        Map<String, Object> splitLine = Maps.newHashMap();
        Map<String, Object> lineStyle = Maps.newHashMap();
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        axis.setPropValue("splitLine", splitLine);
        Map<String, Object> axisTick = new HashMap<String, Object>();
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        Map map = new HashMap();
        int[] padding = {0, 0, 0, -20};
        map.put("padding", padding);
        axis.setPropValue("nameTextStyle", map);// 轴名称样式
        setLineColor(axis, "#999999");// 设置轴线颜色
        // Tooltips are turned on here rather than in drawTrendChart, so any line chart built
        // through this axis helper gets them.
        pointLineChart.setShowTooltip(true);
        return axis;
    }

    /**
     * 
     * 创建值轴
     * 
     */
    private Axis createValueAxis(HistogramChart histogramChart, String name, boolean isX) {
        // Called only with isX false, which makes this the bar chart's y-axis; the caller adds the
        // split lines.
        Axis axis = null;
        if (isX) {
            axis = histogramChart.createXAxis(name, AxisType.value);
        } else {
            axis = histogramChart.createYAxis(name, AxisType.value);
        }
        axis.setPropValue("nameGap", "5");
        Map map = new HashMap();
        int[] padding = {0, 0, 2, -20};
        map.put("padding", padding);
        axis.setPropValue("nameTextStyle", map);// 轴名称样式

        // 刻度线配置
        Map<String, Object> axisTick = new HashMap<String, Object>();
        axisTick.put("interval", 0);
        axisTick.put("show", false);
        axis.setPropValue("axisTick", axisTick);
        setLineColor(axis, "#999999");
        return axis;
    }

    /**
     * Shared by all axis builders; sets one color on the axis line through the nested
     * axisLine.lineStyle.color property.
     */
    private void setLineColor(Axis axix, String color) {
        Map<String, Object> axisLineMap = new HashMap<String, Object>();
        Map<String, Object> lineStyleMap = new HashMap<String, Object>();
        lineStyleMap.put("color", color);
        axisLineMap.put("lineStyle", lineStyleMap);
        axix.setPropValue("axisLine", axisLineMap);
    }

    /**
     * 
     * 功能描述： 创建类目轴
     * 
     */
    private Axis createCategoryAxis(HistogramChart histogramChart, String name, List<String> demensions, boolean isX) {
        // Called once, with isX true, for the month labels; it also turns on the bar chart
        // tooltip.
        Axis axis = null;
        if (isX) {
            axis = histogramChart.createXAxis(name, AxisType.category);
        } else {
            axis = histogramChart.createYAxis(name, AxisType.category);
        }
        axis.setCategorys(demensions);
        // 刻度线配置
        Map<String, Object> axisTick = new HashMap<String, Object>();
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        // 分割线配置
        Map<String, Object> splitLine = new HashMap<String, Object>();
        Map<String, Object> lineStyle = new HashMap<String, Object>();
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        axis.setPropValue("splitLine", splitLine);
        setLineColor(axis, "#999999");// 设置轴线颜色
        histogramChart.setShowTooltip(true);
        return axis;
    }

    private void createHistogramSeries(HistogramChart histogramChart, String name, Number[] values,String isyear) {
        BarSeries histogramSeries = histogramChart.createSeries(name);
        histogramSeries.setBarWidth("25px");
        Map<String, Object> dataLabels = Maps.newHashMap();
        dataLabels.put("format", "{point.y:.1f}");
        histogramSeries.setPropValue("dataLabels", dataLabels);
        histogramSeries.setAnimationDuration(2000);
        Label label = new Label();
        label.setPosition(Position.insideBottom);
        label.setShow(false);
        histogramSeries.setLabel(label);
        Map map = new HashMap();
        Map normap = new HashMap();;
        // Flag "1", equal to TREND, selects the first gradient, so the current-year and
        // previous-year bars get different fills.
        map.put("color", TREND.equals(isyear)?"new echarts.graphic.LinearGradient(0, 0, 0, 1, [{\"offset\": 0,\"color\": '#6DDBDC'}, {\"offset\": 1, \"color\": '#5CC0DA'}])":"new echarts.graphic.LinearGradient(0, 0, 0, 1, [{\"offset\": 0,\"color\": '#7DBFFF'}, {\"offset\": 1, \"color\": '#568DFF'}])");
        normap.put("normal", map);
        histogramSeries.setPropValue("itemStyle",normap);
        ArrayList list = new ArrayList();
        list.add("itemStyle");
        list.add("normal");
        list.add("color");
        // Marks itemStyle.normal.color as a function path, which is how the gradient expression
        // string is passed to the chart instead of as a plain color.
        histogramSeries.addFuncPath(list);
        histogramSeries.setLabel(null);
        // Values strictly between -0.001 and 0.001 are replaced with an exact zero in the caller's
        // array before it is set as data.
        for(int i=0;i<values.length ;i++){
            if (values[i].floatValue() < 0.001 && values[i].floatValue() > -0.001) {
                values[i] = BigDecimal.ZERO;
              }
        }
        histogramSeries.setData(values);
    }

    /**
     * Builds skssqq >= start and skssqz <= end, and throws KDBizException if either date is empty.
     * Each call also shows or hides both charts and the details button depending on
     * addRightFilter.
     */
    private QFilter getQFilter(Date startdate, Date enddate) {
        QFilter qFilter = null;
        // 查询条件
        qFilter = new QFilter("skssqq", ">=", startdate);
        if (EmptyCheckUtils.isEmpty(startdate)|| EmptyCheckUtils.isEmpty(enddate) ) {
            throw new KDBizException(ResManager.loadKDString("查询范围时间不正确","CockpitTaxanalysisPlugin_10","taxc-tctsa-formplugin",new Object[0]));
        }
        QFilter endFilter = new QFilter("skssqz", "<=", enddate);
        qFilter.and(endFilter);

        // The org condition is attached to endFilter, the same object combined into qFilter above.
        boolean hasRight = addRightFilter(endFilter);
        if(!hasRight) {//无权限，导致组织查询失败，隐藏图表和查询详情按钮
            this.getView().setVisible(Boolean.FALSE, POINTLINECHARTAP,HISTOGRAMCHARTAP, QUERYDETAILS);
        } else {
            this.getView().setVisible(Boolean.TRUE, POINTLINECHARTAP,HISTOGRAMCHARTAP, QUERYDETAILS);
        }
        
        return qFilter;
    }

    /**
     * 从大卡片进入时追加有权限的组织过滤条件
     * @param endFilter
     * @return boolean 是否有组织权限
     */
    private boolean addRightFilter(QFilter endFilter) {
        // Restricts by organization only when the parent page cache holds a type, meaning the card
        // was reached from a big card; otherwise no org condition is added and true is returned.
        boolean isHasRight = true;
        IPageCache pageCache = this.getView().getParentView().getPageCache();
        if (EmptyCheckUtils.isNotEmpty(pageCache.get("type"))) {// 走大卡片
            String type = pageCache.get("type");
            QFilter qFilter =
                ServiceFactory.getServiceFactory(ServiceFactory.bigCard2SmallCard(type)).getBaseDataQFilter(getView());
            DynamicObjectCollection taxOrgListHasPermission = OrgUtils.getTaxOrgListHasPermission(qFilter);
            if (EmptyCheckUtils.isEmpty(taxOrgListHasPermission)) {
                // An empty org list makes the filter match no rows, and returning false makes
                // getQFilter hide the charts and the details button.
                endFilter.and(new QFilter("org", "in", new ArrayList<Long>()));
                return false;
            }
            List<Long> orgs = taxOrgListHasPermission.stream()
                .map(v -> v.getLong("orgid")).distinct().collect(Collectors.toList());
            endFilter.and(new QFilter("org", "in", orgs));
            // Cached for showForm, which passes it on as orgList when the parent is
            // tctsa_board_home.
            getPageCache().put("orgs", SerializationUtils.toJsonString(orgs));

        }
        return isHasRight;
    }
    
    /**
     * 获取父页面选择的税种，未选择时取全部税种
     * @return List<Long>
     */
    private List<Long> getFinalTypeList() {
        // Reads the parent's multi-select taxtype field; each entry's fbasedataid is one selected
        // tax type, and duplicates are dropped.
        DynamicObjectCollection dynamicObjects =
            (DynamicObjectCollection)this.getView().getParentView().getModel().getValue("taxtype");
        List<Long> finalTypeList = dynamicObjects.stream().map(v -> v.getDynamicObject("fbasedataid").getLong("id")).distinct().collect(Collectors.toList());
        // No selection means all tax types from TctsaSysTaxTypeEnum.
        if (finalTypeList.size() == 0) {
            finalTypeList = TctsaSysTaxTypeEnum.getTypeIdList();
        }
        return finalTypeList;
    }

    private Date getStartDate() {
        Date startdate = (Date)this.getView().getParentView().getModel().getValue("startdate");
        if (EmptyCheckUtils.isEmpty(startdate)) {
            throw new KDBizException(ResManager.loadKDString("查询范围时间不正确","CockpitTaxanalysisPlugin_10","taxc-tctsa-formplugin",new Object[0]));
        }
        // Moved to the first day of its month so the range covers whole months.
        return DateUtils.getFirstDateOfMonth(startdate);
    }

    private Date getEndDate() {
        Date enddate = (Date)this.getView().getParentView().getModel().getValue("enddate");
        if (EmptyCheckUtils.isEmpty(enddate)) {
            throw new KDBizException(ResManager.loadKDString("查询范围时间不正确","CockpitTaxanalysisPlugin_10","taxc-tctsa-formplugin",new Object[0]));
        }
        // Moved to the end of its month so the whole end month is included in the skssqz filter.
        return DateUtils.getLastDateOfMonth2(enddate);
    }

    // 页面控件点击
    @Override
    public void click(EventObject evt) {
        // The details button opens the modal for the current tab. A chart click maps the clicked
        // point or bar to a cached yyyy-MM key and opens the detail report for that month's row
        // ids.
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (QUERYDETAILS.equals(key)) {
            showForm(getPageCache().get("tabType"));
        }else if (HISTOGRAMCHARTAP.equals(key) || POINTLINECHARTAP.equals(key)) {
            String name = ((ChartClickEvent)evt).getName();// name 为x轴坐标数值
            String seriesName = ((ChartClickEvent)evt).getSeriesName();
            // Trend categories are the map keys themselves, so name looks up currentpagecache
            // directly.
            if (POINTLINECHARTAP.equals(key)) {
                String currentpagecache = getPageCache().get("currentpagecache");
                if (EmptyCheckUtils.isNotEmpty(currentpagecache)) {
                    Map<String, List<Long>> pkidsMap =
                        (Map<String, List<Long>>)SerializationUtils.fromJsonString(currentpagecache, Map.class);
                    if (EmptyCheckUtils.isNotEmpty(pkidsMap)) {
                        openTjsjReport(pkidsMap.get(name));
                    }
                }
            }else {
                // Bar clicks rebuild the key: the series name's first four characters give the
                // year, and the category label without its last two characters gives the month,
                // left-padded to two digits. For example, the label 7月份 gives 7 and then 07.
                String datastr = "";
                Boolean isCurrentYear = false;
                if (EmptyCheckUtils.isNotEmpty(seriesName)) {
                    datastr = seriesName.substring(0, 4);
                }
                Date enddate = getEndDate();
                // A year equal to the end date's year reads tongbicurrentpagecache; any other
                // year, including an empty series name, reads previouspagecache.
                if (String.valueOf(DateUtils.getYearOfDate(enddate)).equals(datastr)) {
                    isCurrentYear = true;
                }
                if (EmptyCheckUtils.isNotEmpty(name)) {
                    String month = name.substring(0,name.length()-2);
                    String paddedMonth = StringUtil.fillCharAtLeft(month, 2, '0');
                    datastr = datastr + "-" + paddedMonth;
                }
                String pagecache = isCurrentYear ? getPageCache().get("tongbicurrentpagecache") : getPageCache().get("previouspagecache");
                if (EmptyCheckUtils.isNotEmpty(pagecache)) {
                    Map<String, List<Long>> pkidsMap =
                        (Map<String, List<Long>>)SerializationUtils.fromJsonString(pagecache, Map.class);
                    if (EmptyCheckUtils.isNotEmpty(pkidsMap)) {
                        openTjsjReport(pkidsMap.get(datastr));
                    }
                }
            }
            
        }
    }
    /**
     * 打开统计明细报表
     * @param pkids
     */
    private void openTjsjReport(List<Long> pkids) {
        // A month with no matched rows has no id list, so nothing opens.
        if(EmptyCheckUtils.isEmpty(pkids)) {
            return;
        }
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        // The report page id is this view's page id with a fixed suffix appended.
        reportShowParameter.setPageId(this.getView().getPageId() + "abcd");
        reportShowParameter.setFormId("tctsa_statistics_detail");
        // The clicked month's row ids go to tctsa_statistics_detail as the ids custom parameter,
        // and the report opens in a new main tab.
        reportShowParameter.setCustomParam("ids",pkids);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(reportShowParameter);
    }

    /**
     * Opens the larger trend or year-over-year form as a 960 by 500 modal. It passes the parent's
     * dates, read again and moved to whole-month bounds, along with the tax types and the current
     * tab.
     */
    private void showForm(String tabType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(TREND.equals(tabType)?TREND__METADATA:TONGBI_METADATA);
        StyleCss sc = new StyleCss();
        sc.setHeight("500px");
        sc.setWidth("960px");
        parameter.getOpenStyle().setInlineStyleCss(sc);
        Map<String,Object> customParams = new HashMap<>();
        customParams.put("jump", "1");
        String parentid = this.getView().getParentView().getEntityId();
        customParams.put("mainjump", parentid);
        customParams.put("tabType", getPageCache().get("tabType"));
        customParams.put("startdate", getStartDate());
        customParams.put("enddate", getEndDate());
        // orgList is sent only for the tctsa_board_home parent, using the orgs list that
        // addRightFilter cached.
        if ("tctsa_board_home".equals(parentid)) {
            List<Long> orgList = (List<Long>)SerializationUtils.fromJsonString(getPageCache().get("orgs"), List.class);   
            customParams.put("orgList", orgList);
        }
        customParams.put("typeList", getFinalTypeList());
        parameter.setCustomParams(customParams);
        // The caption is the year-over-year title only for TONGBI; any other tab type gets the
        // trend title.
        parameter.setCaption(TONGBI.equals(tabType)?ResManager.loadKDString("税金同比分析","CockpitTaxanalysisPlugin_11","taxc-tctsa-formplugin",new Object[0]):ResManager.loadKDString("税金趋势分析","CockpitTaxanalysisPlugin_12","taxc-tctsa-formplugin",new Object[0]));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }
}
