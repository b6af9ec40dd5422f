/*
 * Builds a bar chart of filed tax amounts for one filing period and month range. drawChart passes
 * straight to getQueryResult, which queries the filing entity and groups rows either by
 * organisation (combofield "1") or by tax name. It sums each group into ten-thousands with
 * getTotalAmount and hands parallel label and amount lists to showCustomChart. showCustomChart
 * clears the chart and rebuilds both axes and a single bar series; createHistogramSeries colours
 * the bars whose organisation id or name appears in the caller's selection. The returned map lists
 * the organisation ids or the names in the same order as the bars.
 */
package kd.taxc.tctsa.formplugin.helper;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.TctsaUtils;

public class TaxDetailChartHelper {
    /**
     * Used only by getInfoByOrgIdFromErp, to record a failed organisation lookup.
     */
    private static Log logger = LogFactory.getLog(TaxDetailChartHelper.class);

    /**
     * Entity name of the filing records that getQueryResult reads.
     */
    private static final String TCTSA_FIXED_FILLING_QUERY = "tctsa_fixed_filling_query";

    public Map<String, List> drawChart(HistogramChart histogramChart, String taxName, Date clickStartDate, Date clickEndDate, String fillperiod,
            List<String> list, String combofield, List<Long> queryOrgList) {
        // All the work, including drawing, happens in getQueryResult.
        return getQueryResult(taxName, clickStartDate, clickEndDate, fillperiod, histogramChart, list, combofield, queryOrgList);
    }

    /**
     * 查询填报数据并绘制柱状图
     * @param taxName  combofield为1时是税金费用名称，否则是组织id
     * @param clickStartDate 开始日期
     * @param clickEndDate  结束日期
     * @param fillperiod 填报期间
     * @param histogramChart 柱状图控件
     * @param list  需要高亮的组织id
     * @param combofield  1 按组织分组，否则按名称分组
     * @param newQueryOrgList  组织列表
     * @return org和sxname两组数据
     */
    private Map<String, List> getQueryResult(String taxName, Date clickStartDate, Date clickEndDate, String fillperiod, HistogramChart histogramChart, List<String> list,
            String combofield, List<Long> newQueryOrgList) {

        Map<String, List> mapList = new HashMap<String, List>(16);
        // Every query is limited to one filing period.
        QFilter qfilter = new QFilter("fillperiod", "=", fillperiod);
        // With "1", taxName is a tax name to match; otherwise it must be a numeric organisation
        // id, since Long.parseLong throws NumberFormatException on anything else.
        if("1".equals(combofield)){
            qfilter.and(new QFilter("name", "=", taxName));
        }else{
            qfilter.and(new QFilter("org", "=", Long.parseLong(taxName)));
        }
        
        // Dates are widened to whole months: a start of 15 March becomes 1 March and an end of 10
        // June becomes the last day of June, and a record must lie fully inside that span.
        qfilter.and(new QFilter("skssqq", ">=", DateUtils.getFirstDateOfMonth(clickStartDate)));
        qfilter.and(new QFilter("skssqz", "<=", DateUtils.getLastDateOfMonth2(clickEndDate)));
        // A null or empty org list adds no org limit, so only the other filters apply.
        if (newQueryOrgList != null && !newQueryOrgList.isEmpty()) {
            qfilter.and(new QFilter("org", "in", newQueryOrgList));
        }
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(TCTSA_FIXED_FILLING_QUERY,
            "fillperiod,number,name,amount,skssqq,skssqz,org", new QFilter[] {qfilter});
        // groupingBy collects into HashMaps, so bar order follows hash order, not query order.
        // Collectors.groupingBy also throws NullPointerException on a null key, so every row needs
        // a name.
        Map<Long, List<DynamicObject>> orgGroups = dynamicObjects.stream().collect(Collectors.groupingBy(s -> s.getLong("org")));
        Map<String, List<DynamicObject>> nameGroups = dynamicObjects.stream().collect(Collectors.groupingBy(s -> s.getString("name")));

        List<String> orgNameList = new ArrayList<>(16); // 组织名对应数据库查询
        List<Long> orgLongList = new ArrayList<>(16);
        List<BigDecimal> orgAmountList = new ArrayList<>(16);
        List<String> sxnameList = new ArrayList<>(16);// 所有税种名称
        List<String> orgsxnameList = new ArrayList<>(16);// 组织对应的所有税种
        List<BigDecimal> sxnameAmountList = new ArrayList<>(16);
        
        // Both iterators are created up front; only the one for the chosen grouping is advanced.
        Iterator<Map.Entry<Long, List<DynamicObject>>> it = orgGroups.entrySet().iterator();
        Iterator<Map.Entry<String, List<DynamicObject>>> nameits = nameGroups.entrySet().iterator();
        
        if("1".equals(combofield)){

            if (null != orgGroups) {
                while (it.hasNext()) {
                    // 获取每一个key-value，进行处理
                    Map.Entry<Long, List<DynamicObject>> entry = it.next();
                    // One bos_org lookup per organisation supplies the bar label; of the returned
                    // fields only the name is used here.
                    Map<String, String> map = TctsaUtils.getInfoByOrgIdFromErp(String.valueOf(entry.getKey()), "number", "name", "uniformsocialcreditcode", "frepresentative",
                        "registeredcapital", "establishmentdate", "bankaccount", "depositbank");
                    orgNameList.add(map.get("name"));
                    // Ids, names and amounts are appended together, so index n in each list refers
                    // to the same bar, which createHistogramSeries relies on.
                    orgLongList.add(entry.getKey());
                    // 汇总该组织的金额
                    orgAmountList.add(getTotalAmount(entry.getValue()));
                }
            }
            
            // Ids and the selection list go in the organisation slots; the name slots are null.
            showCustomChart(histogramChart, orgNameList, orgAmountList, orgLongList, list, null, null, combofield);
           

        }else{
            //按名称分组汇总
            if (null != nameGroups) {
                while (nameits.hasNext()) {
                    // 获取每一个key-value，进行处理
                    Map.Entry<String, List<DynamicObject>> entry = nameits.next();
                    // In name grouping, the label list and the returned name list receive the same
                    // keys, so the names in the result map match the bars one for one.
                    sxnameList.add(entry.getKey());
                    orgsxnameList.add(entry.getKey());
                    sxnameAmountList.add(getTotalAmount(entry.getValue()));
                }
            }
            // Here the selection list is passed as the names to highlight and the organisation
            // slots are null; bars are drawn only when combofield is "2", since
            // createHistogramSeries adds nothing for other values.
            showCustomChart(histogramChart, sxnameList, sxnameAmountList, null, null, orgsxnameList, list, combofield);
        }

        // Only one of the two lists is filled per call; the other is returned empty.
        mapList.put("org", orgLongList);
        mapList.put("sxname", orgsxnameList);
        return mapList;
    }
    
    /**
     * 汇总金额并换算为万元
     * 
     * @param dynamicObjects 填报数据
     * @return 总金额（万元）
     */
    private BigDecimal getTotalAmount(List<DynamicObject> dynamicObjects) {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject dynamicObject : dynamicObjects) {
        	total = BigDecimalUtil.addObject(total, dynamicObject.getBigDecimal("amount"));
        }
        
        // Dividing by 10000 always terminates, so divide without a scale cannot throw; for
        // example, a sum of 123456.78 becomes 12.345678 and rounds half up to 12.35.
        return total.divide(new BigDecimal(10000)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private void showCustomChart(HistogramChart customchart, List<String> keys, List<BigDecimal> values,
            List<Long> orgLongList, List<String> list, List<String> orgsxnameList, List<String> sxList, String combofield) {
        // Clearing first keeps a redraw from adding axes and series on top of the previous chart.
        customchart.clearData();// 清空原有数据
        // The value axis goes on y with no name; the dotted grey split lines added next give the
        // horizontal guides.
        Axis valueAxis = createValueAxis(customchart, "", false);// 值坐标轴
        // 添加控制横岗线
        Map<String, Object> splitLine = new HashMap<>(16);
        Map<String, Object> lineStyle = new HashMap<>(16);
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        valueAxis.setPropValue("splitLine", splitLine);
        createCategoryAxis(customchart, ResManager.loadKDString("组织", "TaxDetailChartHelper_0", "taxc-tctsa-formplugin", new Object[0]), keys, true);// 类目轴
        // The amounts are turned into an array so createHistogramSeries can read amount n
        // alongside key n.
        createHistogramSeries(customchart, ResManager.loadKDString("填报金额(万元) ", "TaxDetailChartHelper_1", "taxc-tctsa-formplugin", new Object[0]),
                values.toArray(new Number[0]), orgLongList, list, orgsxnameList, sxList, combofield);
        // 重新设置图表的参数
        customchart.setMargin(Position.right, "50px");// 图表右边留白
        customchart.setLegendAlign(XAlign.right, YAlign.top);// 图例在右上
        customchart.setLegendVertical(true);// 图例竖向布局
        customchart.setLegendPropValue("padding", new Integer[] {0, 30, 0, 23});// 控制图例的边距
        customchart.setMargin(Position.top, "30px");// 图表上边留白
        customchart.setName(new LocaleString(ResManager.loadKDString("金额 (万元)", "TaxDetailChartHelper_2", "taxc-tctsa-formplugin", new Object[0])));// 设置图上的名字
        // textStyle设置图标字体大小和紧凑点
        Map<String, Object> textStyle = Maps.newHashMap();
        textStyle.put("fontSize", 12);
        textStyle.put("fontWeight", 450);
        customchart.setTitlePropValue("textStyle", textStyle);

        // Refresh comes last so the layout, legend and title settings above are sent with the
        // data.
        customchart.refresh();
    }

    /**
     * 创建值坐标轴
     * 
     * @see Axis
     */
    private Axis createValueAxis(HistogramChart customchart, String name, boolean isx) {
        Axis axis = null;
        if (isx) {
            axis = customchart.createXAxis(name, AxisType.value);
        } else {
            axis = customchart.createYAxis(name, AxisType.value);

        }
        Map<String, Object> axisTick = new HashMap<>(16);
        axisTick.put("interval", 0);
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        return axis;
    }

    /**
     * 创建类目坐标轴
     * 
     * @param histogramChart histogramChart
     * @param name 名称
     * @param demensions 类目
     * @param isX 是否x轴
     * @see Axis
     * @return axis
     */
    private Axis createCategoryAxis(HistogramChart histogramChart, String name, List<String> demensions, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = histogramChart.createXAxis(name, AxisType.category);
        } else {
            axis = histogramChart.createYAxis(name, AxisType.category);
        }
        // Categories are set in the order given, which must match the order of the values in the
        // series.
        axis.setCategorys(demensions);
        Map<String, Object> axisTick = new HashMap<>(16);
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);

        Map<String, Object> axisLabel = Maps.newHashMap();
        axisLabel.put("show", Boolean.TRUE);
        axisLabel.put("interval", 0);// 项目标题说明全部显示
        axisLabel.put("rotate", 40);// 项目题目说明旋转40显示
        axis.setPropValue("axisLabel", axisLabel);
        // 添加控制横岗线
        Map<String, Object> splitLine = new HashMap<>(16);
        Map<String, Object> lineStyle = new HashMap<>(16);
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        axis.setPropValue("splitLine", splitLine);
        // Tooltips are switched on for the whole chart here, not just for this axis.
        histogramChart.setShowTooltip(true);
        return axis;
    }

    /**
     * 创建柱状图
     */
    private void createHistogramSeries(HistogramChart histogramChart, String name, Number[] values, List<Long> orgLongList,
            List<String> list, List<String> orgsxnameList, List<String> sxList, String combofield) {
        BarSeries histogramSeries = histogramChart.createSeries(name);
        histogramSeries.setStack("stack");
        histogramSeries.setBarWidth("25px");
        Map<String, Object> dataLabels = Maps.newHashMap();
        dataLabels.put("format", "{point.y:.1f}");// 数据表示 保留一位小数
        histogramSeries.setPropValue("dataLabels", dataLabels);

        histogramSeries.setAnimationDuration(2000);

        // 设置heightChart图形label
        Label label = new Label();
        label.setPosition(Position.insideRight);
        label.setShow(false);// 不显示label
        histogramSeries.setLabel(label);
        // i walks the values in step with the key list, so there must be at least as many amounts
        // as keys.
        int i = 0;
        
        if("1".equals(combofield)){
            for (Long orgId : orgLongList) {
                // A bar is orange (#FFA940) when its id, as a string, is in the selection; for
                // example, id 1001 matches "1001". All other bars are blue (#40A9FF).
                if (list != null && list.contains(String.valueOf(orgId))) {
                    histogramSeries.addData(name, values[i], "#FFA940");
                } else {
                    histogramSeries.addData(name, values[i], "#40A9FF");
                }
                i++;

            }
        }else if("2".equals(combofield)){
            for (String sxname : orgsxnameList) {
                //有选择的颜色
                if (sxList != null && sxList.contains(sxname)){
                    histogramSeries.addData(name, values[i], "#FFA940");
                }else{
                    histogramSeries.addData(name, values[i], "#40A9FF");
                }
                i++;
            }
            
        }      
    }

    /**
     * 获取erp系统org信息
     * 
     * @param orgId 组织id
     * @param selectFields selectFields
     */
    private Map<String, String> getInfoByOrgIdFromErp(String orgId, String... selectFields) {
        // orgId is parsed before the try, so a non-numeric id throws NumberFormatException to the
        // caller instead of returning an empty map.
        QFilter id = new QFilter("id", "=", Long.parseLong(orgId));
        StringBuilder selectStrBuilder = new StringBuilder();
        // Each field is followed by a comma and the last comma is cut off; for example, number and
        // name give "number,name".
        for (int i = 0, len = selectFields.length; i < len; i++) {
            selectStrBuilder.append(selectFields[i]);
            selectStrBuilder.append(',');
        }
        String selectStr = selectStrBuilder.toString().substring(0, selectStrBuilder.toString().length() - 1);
        // try-with-resources closes the DataSet on every path.
        try (DataSet ds = QueryServiceHelper.queryDataSet(OrgViewServiceHelper.class.getName(), "bos_org", selectStr, new QFilter[] {id}, "id")) {
            Map<String, String> map = new HashMap<>(16);
            Iterator<Row> iter = ds.iterator();
            Row row;
            // Only the first row is read; when no org matches, the map comes back empty.
            if (iter.hasNext()) {
                row = iter.next();
                for (int key = 0; key < selectFields.length; key++) {
                    map.put(selectFields[key], row.getString(selectFields[key]));
                }
            }
            return map;
        } catch (Exception e) { // NOSONAR
            logger.info("TaxDetailChartHelper.getInfoByOrgIdFromErp", e);
            return new HashMap<>(16);
        }
    }
}
