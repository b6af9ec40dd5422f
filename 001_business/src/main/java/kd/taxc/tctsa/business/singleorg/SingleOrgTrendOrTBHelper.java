/*
 * Builds the two single-organisation tax charts: a monthly trend line and a year-over-year bar
 * chart with a growth line. initTrendOrTBControl turns the date range and tax types into filters
 * and runs two queries on tctb_tjsjb, for the current span and the same span one year earlier. It
 * sums the bqybtse amounts per month into zero-filled month maps and gathers record ids per month,
 * then hands everything to drawChart. drawChart stores the id maps in the page cache and draws the
 * chart that matches the view's entity id. The public helpers read dates, tax types and
 * organisations from the parent view, open the chart form as a modal dialog and open the detail
 * report.
 */
package kd.taxc.tctsa.business.singleorg;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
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
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.taxc.bdtaxr.common.enums.OrgFuncEnum;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.OrgUtils;

/**
 *  @Description: 税金趋势分析与同比分析图表
 *  @ClassName SingleOrgTrendOrTBHelper
 */

public class SingleOrgTrendOrTBHelper {

    /**
     * Margin used on the right, top and left sides of both charts.
     */
    private static final String POSITION_VALUE = "40px";

    /**
     * Entity id of the trend form; when the view's entity id matches it, case ignored, drawChart
     * draws the line chart.
     */
    private static final String TREND = "tctsa_single_trend";

    /**
     * Entity id of the year-over-year form; when it matches, drawChart draws the histogram.
     */
    private static final String TONGBI = "tctsa_single_tongbi";

    // 趋势分析折线图控件
    private static final String POINTLINECHARTAP = "pointlinechartap";

    // 同比分析柱状图控件
    private static final String HISTOGRAMCHARTAP = "histogramchartap";

    /**
     * Unit label for the line chart's y axis. The key "3" is the only entry, and createLine reads
     * only that key.
     */
    private static final Map<String, String> RMB_UNIT = new HashMap<>();
    static {
        // The label is loaded once, when the class is initialised.
        RMB_UNIT.put("3", ResManager.loadKDString("(万元)", "SingleOrgTrendOrTBHelper_0", "taxc-tctsa-business"));
    }

    /**
     * Entry point for both chart forms. startDate and endDate should already be month-aligned;
     * getStartDate and getEndDate give such values. jumpFlag true means the form was opened
     * through showForm and shows the whole range rather than the last-six-months window.
     */
    public static void initTrendOrTBControl(Date startDate, Date endDate, List<Long> finalTypeList, Boolean jumpFlag, List<Long> orgids, String mainjump, IFormView view, IPageCache pageCacheInput) {

        // Decides whether the non-jump trend window is the whole range or only its last six
        // months.
        Boolean lessThanSixMonths = isLessSixMonth(startDate, endDate);
        // 同比分析图表本年开始日期
        Date tongbiStart = getTongbiStart(startDate, endDate, jumpFlag);
        // 查询数据过滤条件
        // 趋势分析和同比分析本年查询条件
        QFilter currentqFilter = getQFilter(startDate, endDate);
        // 同比分析上年查询条件
        QFilter previousqFilter = getQFilter(DateUtils.addYear(startDate, -1), DateUtils.addYear(endDate, -1));
        // Trend window when not jumping. For a range of six months or less it starts at startDate.
        // Otherwise addMonth(endDate, -5) is moved to the first of its month, so an October end
        // gives May through October, six keys.
        Map<String, BigDecimal> currentAmountMap = initAmountMap(lessThanSixMonths ? startDate : DateUtils.getFirstDateOfMonth(DateUtils.addMonth(endDate, -5)), endDate);
        // Current-year month keys for the year-over-year chart, starting from the month chosen by
        // getTongbiStart.
        Map<String, BigDecimal> tongbiCurrentAmountMap = initAmountMap(tongbiStart, endDate);
        // Every month of the range, used by the trend chart when it is opened by a jump.
        Map<String, BigDecimal> trendAllcurrentAmountMap = initAmountMap(startDate, endDate);
        // Previous-year keys cover the same span shifted back one year, so they have as many
        // months as tongbiCurrentAmountMap. The growth loop in drawChart indexes the two value
        // lists in parallel and depends on this.
        Map<String, BigDecimal> previousAmountMap = initAmountMap(DateUtils.addYear(tongbiStart, -1), DateUtils.addYear(endDate, -1));

        // The tax-type filter is applied to both queries. An empty list would match nothing, which
        // is why getFinalTypeList replaces an empty selection with all system tax types.
        QFilter typeFilter = new QFilter("taxtype", "in", finalTypeList);
        QFilter orgsFilter = new QFilter("org", "in", orgids);
        currentqFilter = currentqFilter.and(typeFilter);
        previousqFilter = previousqFilter.and(typeFilter);

        // The organisation restriction is added only when the caller page is one of these two
        // entities. For any other mainjump value, both queries cover every organisation.
        if("tctsa_single_analysis".equals(mainjump) || "tctsa_board_home".equals(mainjump)){
            currentqFilter = currentqFilter.and(orgsFilter);
            previousqFilter = previousqFilter.and(orgsFilter);
        }
        // 趋势分析和同比分析本年
        DynamicObjectCollection currenttjsjbInfos = QueryServiceHelper.query("tctb_tjsjb", "id,org,skssqq,skssqz,taxtype,bqybtse", new QFilter[]{currentqFilter});

        //同比上年
        DynamicObjectCollection previoustjsjbInfos = QueryServiceHelper.query("tctb_tjsjb", "id,org,skssqq,skssqz,taxtype,bqybtse", new QFilter[]{previousqFilter});
        // Each of the four charts gets its own month-to-ids map, filled only for months that have
        // matching rows.
        Map<String, List<Long>> currentpkids = new HashMap<>(32);
        Map<String, List<Long>> tongbiCurrentpkids = new HashMap<>(32);
        Map<String, List<Long>> previouspkids = new HashMap<>(32);
        Map<String, List<Long>> trendAllpkids = new HashMap<>(32);

        // The same current-year rows feed three maps. setAmount keeps only rows whose period-end
        // month is a key of the given map, so each map collects just its own window.
        setAmount(currentAmountMap, currenttjsjbInfos, currentpkids,"skssqz", "bqybtse", "id");
        setAmount(tongbiCurrentAmountMap, currenttjsjbInfos, tongbiCurrentpkids,"skssqz", "bqybtse", "id");
        // The previous-year query spans the whole shifted range, but only months inside the
        // shifted year-over-year window are counted.
        setAmount(previousAmountMap, previoustjsjbInfos, previouspkids,"skssqz", "bqybtse", "id");
        setAmount(trendAllcurrentAmountMap, currenttjsjbInfos, trendAllpkids,"skssqz", "bqybtse", "id");
        // The entity id of this view picks which chart drawChart renders.
        String entityId = view.getEntityId();
        // 填充数据,绘制示意图
        drawChart(currentAmountMap, tongbiCurrentAmountMap, previousAmountMap, entityId, jumpFlag, endDate,currentpkids,tongbiCurrentpkids,previouspkids,trendAllpkids,trendAllcurrentAmountMap,view, pageCacheInput);
    }

    /**
     * Picks the first month of the year-over-year current-year window, which is never longer than
     * six months unless opened by a jump. When the range lies within one year, a jump keeps
     * startDate. Otherwise it keeps startDate for short ranges and, for longer ones, the first of
     * the month five months before the end.
     */
    private static Date getTongbiStart(Date startDate, Date endDate, Boolean jumpFlag) {
        // 开始日期与结束日期在同一年
        if (DateUtils.getYearOfDate(startDate) == DateUtils.getYearOfDate(endDate)) {
            if (jumpFlag) {
                return startDate;
            }
            Boolean lessThanSixMonths = isLessSixMonth(startDate, endDate);
            // 时间范围不足6个月
            if (lessThanSixMonths) {
                return startDate;
            } else {
                return DateUtils.getFirstDateOfMonth(DateUtils.addMonth(endDate, -5));
            }
        }
        // 开始日期与结束日期跨年
        else {
            // 跳转打开时从结束日期所在年的年初开始
            if (jumpFlag) {
                // When the range crosses a year, the window is clipped to start no earlier than
                // January of the end year. This keeps both bar series within one calendar year
                // each.
                return DateUtils.getFirstDateOfYear(endDate);
            } else {
                // 结束日期所在年的年初至结束日期是否不足6个月
                Boolean lessThanSixMonths = isLessSixMonth(DateUtils.getFirstDateOfYear(endDate), endDate);
                if (lessThanSixMonths) {
                    return DateUtils.getFirstDateOfYear(endDate);
                } else {
                    // A cross-year range whose end-year part is longer than six months is cut to
                    // the last six months, the same as in the one-year case.
                    return DateUtils.getFirstDateOfMonth(DateUtils.addMonth(endDate, -5));

                }
            }
        }
    }

    /**
     * @param startDate
     * @param endDate
     * @description 结束时间与开始时间相差不超过5个月时返回true，否则返回false
     */
    public static Boolean isLessSixMonth(Date startDate, Date endDate) {
        // The result depends on how DateUtils.getMonthDiff counts. A result of 5 or less, for
        // example January against June when the months are subtracted, yields true; 6 or more
        // yields false.
        int month = DateUtils.getMonthDiff(startDate, endDate);
        Boolean lessThanSixMonths = false;
        if (month <= 5) {
            lessThanSixMonths = true;
        } else {
            lessThanSixMonths = false;
        }
        return lessThanSixMonths;
    }

    /**
     * Takes the four month-keyed amount maps and id maps built by initTrendOrTBControl and renders
     * the chart for entityId. Callers must pass non-null maps. Amounts are in yuan and are
     * converted to units of ten thousand here.
     */
    private static void drawChart(Map<String, BigDecimal> currentAmountMap,
                                  Map<String, BigDecimal> tongbiCurrentAmountMap, Map<String, BigDecimal> previousAmountMap, String entityId,
                                  Boolean jumpFlag, Date endDate , Map<String, List<Long>> currentpkids, Map<String, List<Long>> tongbiCurrentpkids,
                                  Map<String, List<Long>> previouspkids,Map<String, List<Long>> trendAllpkids,Map<String, BigDecimal> trendAllcurrentAmountMap,IFormView view, IPageCache pageCacheInput) {
        // 缓存各图表按月份归集的单据id，供查看详情使用

        pageCacheInput.put("currentpagecache", EmptyCheckUtils.isEmpty(currentpkids) ? null : SerializationUtils.toJsonString(currentpkids));
        // Each id map is stored as JSON, or as null when it is empty. A reader of the cache must
        // handle both a missing value and a null one.
        pageCacheInput.put("previouspagecache", EmptyCheckUtils.isEmpty(previouspkids) ? null : SerializationUtils.toJsonString(previouspkids));
        pageCacheInput.put("trendAllpagecache", EmptyCheckUtils.isEmpty(trendAllpkids) ? null : SerializationUtils.toJsonString(trendAllpkids));
        pageCacheInput.put("tongbiCurrentpagecache", EmptyCheckUtils.isEmpty(tongbiCurrentpkids) ? null : SerializationUtils.toJsonString(tongbiCurrentpkids));



        // 跳转打开时隐藏查看详情，显示关闭
        if (jumpFlag) {
            // Toggles the two flex panels so a jump-opened dialog offers closing and the embedded
            // chart offers a details link.
            view.setVisible(false, "detailsflex");
            view.setVisible(true, "closeflex");
        } else {
            view.setVisible(true, "detailsflex");
            view.setVisible(false, "closeflex");
        }

        // These stay empty when entityId matches neither form, and then nothing is drawn below.
        List<String> categorys = new ArrayList<>(256);
        List<BigDecimal> currentValues = new ArrayList<>(256);
        List<BigDecimal> previousValues = new ArrayList<>(256);
        // A jump-opened trend uses every month of the range, while the embedded trend uses the
        // six-month-or-shorter window. Both cases of the year-over-year chart read the same maps,
        // because the jump difference was already applied in getTongbiStart.
        if (jumpFlag) {
            if (TREND.equalsIgnoreCase(entityId)) {
                categorys = trendAllcurrentAmountMap.entrySet().stream().map(e -> e.getKey()).collect(Collectors.toList());
                // Each amount becomes ten-thousands with two decimals, rounded half up; 123456.78
                // becomes 12.35. The LinkedHashMap order keeps values aligned with the category
                // list.
                currentValues = trendAllcurrentAmountMap.entrySet().stream().map(e -> e.getValue().divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP)).collect(Collectors.toList());
            } else if (TONGBI.equalsIgnoreCase(entityId)) {
                categorys = tongbiCurrentAmountMap.entrySet().stream().map(e -> e.getKey()).collect(Collectors.toList());
                currentValues = tongbiCurrentAmountMap.entrySet().stream().map(e -> e.getValue().divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP)).collect(Collectors.toList());
                previousValues = previousAmountMap.entrySet().stream().map(e -> e.getValue().divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP)).collect(Collectors.toList());
            }
        } else {
            if (TREND.equalsIgnoreCase(entityId)) {
                categorys = currentAmountMap.entrySet().stream().map(e -> e.getKey()).collect(Collectors.toList());
                currentValues = currentAmountMap.entrySet().stream().map(e -> e.getValue().divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP)).collect(Collectors.toList());

            } else if (TONGBI.equalsIgnoreCase(entityId)) {
                categorys = tongbiCurrentAmountMap.entrySet().stream().map(e -> e.getKey()).collect(Collectors.toList());
                currentValues = tongbiCurrentAmountMap.entrySet().stream().map(e -> e.getValue().divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP)).collect(Collectors.toList());
                previousValues = previousAmountMap.entrySet().stream().map(e -> e.getValue().divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP)).collect(Collectors.toList());
            }
        }

        // Trend branch: the chart is cleared first, so repeated calls do not stack axes and
        // series.
        if (TREND.equalsIgnoreCase(entityId)) {
            PointLineChart chart = view.getControl(POINTLINECHARTAP);
            chart.clearData();
            // 绘制月份
            Axis xAxis = createCategoryAxis(chart, ResManager.loadKDString("月份", "SingleOrgTrendOrTBHelper_1", "taxc-tctsa-business"));
            // 添加图表数据
            xAxis.setCategorys(categorys);
            // Creates the y axis and the single total-amount line series.
            createLine(chart, currentValues);
            chart.setLegendAlign(XAlign.right, YAlign.top);
            chart.setLegendVertical(false);
            //隐藏图例
            chart.setShowLegend(false);
            chart.setMargin(Position.right, POSITION_VALUE);
            chart.setMargin(Position.top, POSITION_VALUE);
            chart.setMargin(Position.left, POSITION_VALUE);
            // Sets the chart name from an empty resource string.
            chart.setName(new LocaleString(ResManager.loadKDString("", "SingleOrgTrendOrTBHelper_2", "taxc-tctsa-business")));
            chart.setTitleAlign(XAlign.left, YAlign.top);
            chart.refresh();
        } else if (TONGBI.equalsIgnoreCase(entityId)) {
            // Year-over-year branch. This control is not cleared before new axes and series are
            // added.
            HistogramChart customchart = view.getControl(HISTOGRAMCHARTAP);
            // (万元)作为y轴名称
            Axis yAxis = createValueAxis(customchart, ResManager.loadKDString("(万元)", "SingleOrgTrendOrTBHelper_0", "taxc-tctsa-business"), false);
            Map<String, Object> splitLine = new HashMap<>();
            Map<String, Object> lineStyle = new HashMap<>();
            lineStyle.put("type", "dotted");
            lineStyle.put("color", "#E2E2E2");
            splitLine.put("lineStyle", lineStyle);
            // Dotted light-grey split lines are added to the y axis after createValueAxis has set
            // its other styles.
            yAxis.setPropValue("splitLine", splitLine);
            // Month keys are expected in yyyy-MM form, and substring(5, 7) takes the month digits.
            // A key ending in "-03" becomes Integer 3, which loses the leading zero, and then the
            // localized month label.
            List<String> newCategorys = categorys.stream().map(s -> String.format(ResManager.loadKDString("%s月份", "SingleOrgTrendOrTBHelper_3", "taxc-tctsa-business"), Integer.valueOf(s.substring(5, 7)))).collect(Collectors.toList());
            createCategoryAxis(customchart, "", newCategorys, true);
            // Both series names derive from endDate's year; the other series is labelled one year
            // earlier.
            int year = DateUtils.getYearOfDate(endDate);
            String yearName = String.format(ResManager.loadKDString("%s年", "SingleOrgTrendOrTBHelper_4", "taxc-tctsa-business"), year);
            String previousYearName = String.format(ResManager.loadKDString("%s年", "SingleOrgTrendOrTBHelper_4", "taxc-tctsa-business"), (year - 1));
            // 上年与本年每月的税额柱子
            createHistogramSeries(customchart, ResManager.loadKDString(previousYearName, "Taxanalysis_2", "SingleOrgTrendOrTBHelper_5"), previousValues.toArray(new Number[]{}), "0");
            createHistogramSeries(customchart, ResManager.loadKDString(yearName, "Taxanalysis_taxc-tctsa-business", "SingleOrgTrendOrTBHelper_5"), currentValues.toArray(new Number[]{}), "1");
            // 构造同比增长数据
            List<BigDecimal> tbchangList = new ArrayList<>(256);
            // previousValues is read at the same index as the current value. It must have at least
            // as many entries as currentValues, which the equal-length month maps provide.
            int i = 0;
            for (BigDecimal current : currentValues) {
                // Growth ratio is (current − previous) / previous to four decimals, rounded half
                // up. For current 12.00 and previous 10.00 this gives 0.2000.
                BigDecimal growthBigDecimal = BigDecimalUtil.divideObject(BigDecimalUtil.subtractObject(current, previousValues.get(i)), previousValues.get(i), 4, BigDecimal.ROUND_HALF_UP);
                // A null result from the division helper is plotted as zero growth.
                if (growthBigDecimal == null) {
                    growthBigDecimal = BigDecimal.ZERO;
                }
                // Turns the ratio into a percentage; 0.2000 × 100 = 20.0000.
                tbchangList.add(growthBigDecimal.multiply(new BigDecimal(100)));
                i++;
            }
            // The growth line is drawn on the same histogram as the bars.
            createLineSeries(customchart, ResManager.loadKDString("同比增长(%)", "SingleOrgTrendOrTBHelper_6", "taxc-tctsa-business"), tbchangList, "#F57582");
            // 去除标题
            customchart.setName(new LocaleString(""));
            customchart.setLegendAlign(XAlign.right, YAlign.top);
            // Padding array passed as the legend's padding property: 0, 30, 0, 35.
            customchart.setLegendPropValue("padding", new Integer[]{0, 30, 0, 35});
            customchart.setMargin(Position.right, POSITION_VALUE);
            customchart.setMargin(Position.top, POSITION_VALUE);
            customchart.setMargin(Position.left, POSITION_VALUE);
            customchart.setShowLegend(true);
            customchart.setShowTooltip(true);
            customchart.setLegendVertical(false);
            customchart.refresh();
        }
    }

    private static List<Long> getFinalTypeList(IFormView view) {
        // Reads the multi-select tax-type field of the parent form. Each entry holds the selected
        // base-data row under fbasedataid.
        DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) view.getParentView().getModel().getValue("taxtype");
        List<Long> typeList;
        List<Long> finalTypeList;
        // Duplicate selections collapse to one id each.
        typeList = dynamicObjects.stream().map(v -> v.getDynamicObject("fbasedataid").getLong("id")).distinct().collect(Collectors.toList());
        // No selection means all system tax types are queried instead of none.
        if (typeList.size() == 0) {
            finalTypeList = TctsaSysTaxTypeEnum.getTypeIdList();
        } else {
            finalTypeList = typeList;
        }
        return finalTypeList;
    }

    /**
     * Adds a line series to a bar chart; drawChart uses it for the growth-percentage overlay.
     */
    private static void createLineSeries(HistogramChart customchart, String name, List<BigDecimal> values, String color) {
        LineSeries lineSeries = customchart.createLineSeries(name);
        lineSeries.setItemColor(color);
        lineSeries.setData(values.toArray(new Number[]{}));
    }


    /**
     * Moves the parent form's start date back to the first day of its month.
     */
    public static Date getStartDate(IFormView view) {
        return DateUtils.getFirstDateOfMonth((Date) view.getParentView().getModel().getValue("startdate"));
    }

    /**
     * Moves the parent form's end date to the last day of its month through
     * DateUtils.getLastDateOfMonth2.
     */
    public static Date getEndDate(IFormView view) {
        return DateUtils.getLastDateOfMonth2((Date) view.getParentView().getModel().getValue("enddate"));
    }

    /**
     * Works out which organisations to query for the org picked on the parent form. It returns
     * null after getEntity has shown an error for an org with no tax-main record. Otherwise it
     * returns the org itself when it is a taxpaying entity, or its subordinate tax organisations
     * when it is not.
     */
    public static List<Long> getOrgIds(IFormView view) {
        // The parent org field must be filled, or the cast result is dereferenced as null.
        Long orgid = ((DynamicObject) view.getParentView().getModel().getValue("org")).getLong("id");
        List<Long> orgs = new ArrayList<>(16);
        Boolean isentity = false;
        // 校验组织有效性
        Map entity = getEntity(orgid, view);
        if (EmptyCheckUtils.isNotEmpty(entity)) {
            // getEntity puts "notice" only in the missing-record case, where it has already hidden
            // the charts and shown an error.
            Object notice = entity.get("notice");
            if(notice != null){
                return null;
            }
            // 是否为纳税实体(是=实体, 否=虚体，查询所有子级)
            isentity = (Boolean) entity.get("isentity");
        }
        List<Long> SubOrgIds = new ArrayList<>(16);
        // true 为实体 true查询自己,false 查询所有子级组织
        if (!isentity) {
            // Subordinates are looked up only for a non-taxpaying org.
            SubOrgIds = getSubOrgIds(orgid);
        }
        if(isentity){
            orgs.add(orgid);
        }else{
            orgs.addAll(SubOrgIds);
            // A non-taxpaying org without subordinate tax organisations is rejected with a
            // business exception rather than producing an empty org filter.
            if (orgs.size() == 0) {
                throw new KDBizException(String.format(ResManager.loadKDString("该虚体组织下无有效的纳税主体", "SingleOrgTrendOrTBHelper_7", "taxc-tctsa-business")));
            }
        }
        return orgs;
    }

    /**
     * Builds a value axis on the histogram, as y when isX is false (the only way drawChart calls
     * it). It sets a 5 name gap, name padding 0, 0, 2, -20, hidden ticks and a grey axis line.
     */
    private static Axis createValueAxis(HistogramChart histogramChart, String name, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = histogramChart.createXAxis(name, AxisType.value);
        } else {
            axis = histogramChart.createYAxis(name, AxisType.value);
        }
        axis.setPropValue("nameGap", "5");
        Map map = new HashMap<>();
        int[] padding = {0, 0, 2, -20};
        map.put("padding", padding);
        axis.setPropValue("nameTextStyle", map);
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("interval", 0);
        axisTick.put("show", false);
        axis.setPropValue("axisTick", axisTick);
        setLineColor(axis, "#999999");
        return axis;
    }


    /**
     * Builds a category axis on the histogram from the given labels. It hides ticks, makes split
     * lines light grey, pads the name and turns on the chart tooltip as a side effect.
     */
    private static Axis createCategoryAxis(HistogramChart histogramChart, String name, List<String> demensions, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = histogramChart.createXAxis(name, AxisType.category);
        } else {
            axis = histogramChart.createYAxis(name, AxisType.category);
        }
        axis.setCategorys(demensions);
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        //刻度线颜色
        Map<String, Object> splitLine = new HashMap<>();
        Map<String, Object> lineStyle = new HashMap<>();
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        axis.setPropValue("splitLine", splitLine);
        Map map = new HashMap<>();
        int[] padding = {0, 0, -25, -35};
        map.put("padding", padding);
        axis.setPropValue("nameTextStyle", map);
        // 开启Tooltip
        histogramChart.setShowTooltip(true);
        setLineColor(axis, "#999999");
        return axis;
    }

    /**
     * Looks up the tax-main record of orgid and reports whether it is a taxpayer. The returned map
     * always has exactly one key: "notice" when no record exists, otherwise "isentity".
     */
    private static Map getEntity(Long orgid, IFormView view) {
        Map noticeMap = new HashMap<>();
        // 查询组织的税务主体信息
        DynamicObject taxmain = TaxcMainServiceHelper.getTaxcMainByMore(orgid);
        if (taxmain == null) {
            // 查询组织名称
            String orgname = OrgUtils.getOrgNameById(String.valueOf(orgid));
            noticeMap.put("notice",false);
            // Hides both chart controls and the detail and close widgets, so the error message
            // replaces the chart.
            view.setVisible(Boolean.FALSE, POINTLINECHARTAP, HISTOGRAMCHARTAP, "querydetails", "flexpanelap1", "close1", "close");
            view.showErrorNotification(String.format(ResManager.loadKDString("请在基础资料-税务组织管理-税务信息维护税务组织【%s】信息", "SingleOrgTrendOrTBHelper_8", "taxc-tctsa-business"), orgname));
            return noticeMap;
        }
        Boolean isentity = taxmain.getBoolean("taxorg.istaxpayer");
        // An empty taxpayer flag counts as a taxpaying entity, so the org itself is queried.
        isentity = EmptyCheckUtils.isEmpty(isentity) ? Boolean.TRUE : isentity;
        noticeMap.put("isentity",isentity);
        return noticeMap;
    }

    /**
     * 查询组织下所有子级
     *
     * @param orgid
     * @return
     */
    private static List<Long> getSubOrgIds(Long orgid) {
        // Passes the single org id as a one-element list to the service call.
        List<Long> orgList = Collections.singletonList(orgid);
        // Looks up subordinates in the tax organisation function view, with the third argument set
        // to true.
        return OrgUnitServiceHelper.getAllSubordinateOrgs(OrgFuncEnum.TAX.getNumber(), orgList, true);
    }


    /**
     * Adds one bar series 25px wide. isyear "1" picks the teal gradient used for the current year;
     * any other value picks the blue gradient used for the previous year.
     */
    private static void createHistogramSeries(HistogramChart histogramChart, String name, Number[] values, String isyear) {
        BarSeries barSeries = histogramChart.createSeries(name);
        //柱子宽度25
        barSeries.setBarWidth("25px");
        Label label = new Label();
        // 标签位于柱子内侧底部，不显示
        label.setPosition(Position.insideBottom);
        label.setShow(false);
        barSeries.setLabel(label);
        // 柱子渐变色，isyear为"1"时使用另一组颜色
        Map map = new HashMap<>();
        Map normap = new HashMap<>();
        // The colour is a string holding a client-side ECharts gradient expression rather than a
        // plain colour value.
        map.put("color", "1".equals(isyear) ? "new echarts.graphic.LinearGradient(0, 0, 0, 1, [{\"offset\": 0," +
                "\"color\": '#6DDBDC'}, {\"offset\": 1, \"color\": '#5CC0DA'}])" : "new echarts.graphic.LinearGradient(0, 0, 0, 1, [{\"offset\": 0," +
                "\"color\": '#7DBFFF'}, {\"offset\": 1, \"color\": '#568DFF'}])");
        normap.put("normal", map);
        barSeries.setPropValue("itemStyle", normap);
        ArrayList list = new ArrayList<>();
        list.add("itemStyle");
        list.add("normal");
        list.add("color");
        // Lists the itemStyle, normal, color path through addFuncPath, which is exactly where the
        // gradient expression string was stored.
        barSeries.addFuncPath(list);
        // The label built above is cleared again, so the series ends with a null label.
        barSeries.setLabel((Label) null);
        // 绘制柱子上方数据
        Map<String, Object> dataLabels = Maps.newHashMap();
        // Value labels are formatted with one decimal place.
        dataLabels.put("format", "{point.y:.1f}");
        barSeries.setPropValue("dataLabels", dataLabels);
        // 设置数据与动画
        barSeries.setData(values);
        barSeries.setAnimationDuration(2000);
    }

    /**
     * Creates the trend chart's x axis as a category axis placed at the bottom, with the name at
     * its end, a 5 name gap, zero name padding, hidden ticks and a grey axis line.
     */
    private static Axis createCategoryAxis(PointLineChart pointLineChart, String name) {
        Axis axis = pointLineChart.createXAxis(name, AxisType.category);
        axis.setPropValue("nameLocation", "end");
        axis.setPropValue("position", "bottom");
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("interval", 0);
        axisTick.put("show", false);
        axis.setPropValue("axisTick", axisTick);
        axis.setPropValue("nameGap", "5");
        Map map = new HashMap<>();
        int[] padding = {0, 0, 0, 0};
        map.put("padding", padding);
        axis.setPropValue("nameTextStyle", map);
        setLineColor(axis, "#999999");
        return axis;
    }

    /**
     * Sets only the axis line colour by nesting it as axisLine, then lineStyle, then color.
     */
    private static void setLineColor(Axis axix, String color) {
        Map<String, Object> axisLineMap = new HashMap<>();
        Map<String, Object> lineStyleMap = new HashMap<>();
        lineStyleMap.put("color", color);
        axisLineMap.put("lineStyle", lineStyleMap);
        axix.setPropValue("axisLine", axisLineMap);
    }

    /**
     * Adds the y axis labelled with the ten-thousand-yuan unit and one line series built from a
     * copy of outputValues. The values must already be scaled by drawChart.
     */
    private static void createLine(PointLineChart chart, List<BigDecimal> outputValues) {
        List<BigDecimal> lineData = new ArrayList<>();

            // 折线图纵轴名称(单位：万元)
            createValueAxis(chart, RMB_UNIT.get("3"));

            outputValues.forEach((output) -> {
                lineData.add(output);
            });

        createLineSeries(chart, ResManager.loadKDString("纳税总额", "SingleOrgTrendOrTBHelper_9", "taxc-tctsa-business"), lineData, "#9EB8FF");
    }

    /**
     * 绘制折线
     *
     * @param pointLineChart
     * @param name
     * @param values
     * @param color
     */
    public static void createLineSeries(PointLineChart pointLineChart, String name, List<BigDecimal> values, String color) {
        // A series built this way has a fixed colour and one point per value, in list order,
        // matching the x-axis categories.
        LineSeries lineSeries = pointLineChart.createLineSeries(name);
        lineSeries.setItemColor(color);
        lineSeries.setData(values.toArray(new Number[]{}));
    }

    /**
     * 绘制轴数据
     *
     * @param pointLineChart
     * @param name
     * @return
     */
    private static Axis createValueAxis(PointLineChart pointLineChart, String name) {
        // Value y axis for the trend chart. It draws dotted light-grey split lines, pads the axis
        // name, hides ticks, greys the axis line and turns on the tooltip.
        Axis axis = pointLineChart.createYAxis(name, AxisType.value);
        // 分隔线格式
        Map<String, Object> splitLine = Maps.newHashMap();
        Map<String, Object> lineStyle = Maps.newHashMap();
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        axis.setPropValue("splitLine", splitLine);
        // 轴名称样式
        Map map = new HashMap<>();
        int[] padding = {0, 0, 2, -20};
        map.put("padding", padding);
        axis.setPropValue("nameTextStyle", map);
        // 去掉y轴的刻度线
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("interval", 0);
        axisTick.put("show", false);
        axis.setPropValue("axisTick", axisTick);
        setLineColor(axis, "#999999");
        // 开启Tooltip
        pointLineChart.setShowTooltip(true);
        return axis;
    }

    /**
     * Adds each row's amount into the bucket for the month of its period field, in yyyy-MM format,
     * and records the row id under the same month. Rows whose month is not a key are skipped
     * entirely, so they also leave no id. The map must come from initAmountMap so every wanted
     * month already exists.
     */
    private static void setAmount(Map<String, BigDecimal> amountMap, DynamicObjectCollection resultCol, Map<String, List<Long>> pkids, String periodField, String amountField, String idField) {
        for (DynamicObject object : resultCol) {
            BigDecimal amount = object.getBigDecimal(amountField);
            Date periodDate = object.getDate(periodField);
            String dateStr = DateUtils.format(periodDate, "yyyy-MM");
            Long id = object.getLong(idField);
            if (amountMap.containsKey(dateStr)) {
                // A new id list is created the first time a month is hit and is stored back by the
                // put below.
                List<Long> ids = pkids.getOrDefault(dateStr, new ArrayList<>());
                // The running total is rounded to two decimals, half up, after every addition.
                // Adding 1.005 to 0 stores 1.01.
                BigDecimal newAmount = amountMap.get(dateStr).add(amount);
                amountMap.put(dateStr, newAmount.setScale(2, BigDecimal.ROUND_HALF_UP));
                ids.add(id);
                pkids.put(dateStr, ids);
            }
        }
    }

    /**
     * 初始化各月份金额为零的数据
     *
     * @param startDate
     * @param endDate
     * @return
     */
    private static Map<String, BigDecimal> initAmountMap(Date startDate, Date endDate) {
        // Keys come from DateUtils.getMonthBetween, and setAmount looks rows up by the "yyyy-MM"
        // form. The two formats must match, or every month stays at zero.
        List<String> monthList = DateUtils.getMonthBetween(startDate, endDate);
        // The LinkedHashMap keeps month insertion order, which drawChart relies on for both
        // category order and value order.
        Map<String, BigDecimal> amountMap = new LinkedHashMap<String, BigDecimal>(monthList.size());
        for (String month : monthList) {
            amountMap.put(month, BigDecimal.ZERO);
        }
        return amountMap;
    }

    /**
     * Builds the period filter: a row matches when its period start is on or after startdate and
     * its period end is on or before enddate. So a row whose period straddles either boundary is
     * excluded.
     */
    private static QFilter getQFilter(Date startdate, Date enddate) {
        // 税款所属期起 >= 开始日期 且 税款所属期止 <= 结束日期
        QFilter qFilter = null;
        qFilter = new QFilter("skssqq", ">=", startdate);
        // A null or empty date is rejected with a business exception, after the start filter has
        // already been built.
        if (EmptyCheckUtils.isEmpty(startdate) || EmptyCheckUtils.isEmpty(enddate)) {
            throw new KDBizException(ResManager.loadKDString("查询范围时间不正确", "SingleOrgTrendOrTBHelper_10", "taxc-tctsa-business"));
        }
        QFilter endFilter = new QFilter("skssqz", "<=", enddate);
        qFilter.and(endFilter);
        return qFilter;
    }

    /**
     * Opens entityId as a 960×500 modal dialog, passing what initTrendOrTBControl needs as custom
     * parameters. These are jump "1", the month-aligned dates, the parent entity id as mainjump,
     * the tax types and the org list.
     */
    public static void showForm(String entityId, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(entityId);
        StyleCss sc = new StyleCss();
        sc.setHeight("500px");
        sc.setWidth("960px");

        parameter.getOpenStyle().setInlineStyleCss(sc);
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("jump", "1");
        customParams.put("startdate", getStartDate(view));
        String parentid = view.getParentView().getEntityId();
        customParams.put("mainjump", parentid);
        customParams.put("enddate", getEndDate(view));
        customParams.put("typeList", getFinalTypeList(view));
        // getOrgIds may return null after showing an error, and the form is still opened with that
        // null list.
        customParams.put("orgList", getOrgIds(view));
        parameter.setCustomParams(customParams);
        // The caption is the year-over-year title only for an exact TONGBI match; any other id
        // gets the trend title.
        parameter.setCaption(TONGBI.equals(entityId) ? ResManager.loadKDString("税金同比分析", "SingleOrgTrendOrTBHelper_11", "taxc-tctsa-business") : ResManager.loadKDString("税金趋势分析", "SingleOrgTrendOrTBHelper_12", "taxc-tctsa-business"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }

    /**
     * Opens the statistics detail report for the given record ids in a new main tab. A null or
     * empty list does nothing.
     */
    public static void openTjsjReport(List<Long> pkids, IFormView view) {
        if (EmptyCheckUtils.isEmpty(pkids)) {
            return;
        }
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        // The page id is derived from the current page id plus a fixed suffix, so every open from
        // the same view uses the same report page id.
        reportShowParameter.setPageId(view.getPageId() + "abcd");
        reportShowParameter.setFormId("tctsa_statistics_detail");
        reportShowParameter.setCustomParam("ids", pkids);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(reportShowParameter);
    }
}
