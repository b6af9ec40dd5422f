/*
 * Draws a point-line chart of tax credit ratings by year for a set of organisations. drawChart
 * builds the year axis, runs getQueryResult to fetch ratings, then builds a fixed 0 to 4 value
 * axis and one series whose points are letter levels turned into heights. getQueryResult returns
 * parallel lists in a map: the year list becomes the x categories and the level list becomes the
 * series, so both must keep the same length and order. The chart is refreshed at the end, and the
 * same map is handed back to the caller.
 */
package kd.taxc.tctsa.formplugin.helper;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.Position;
import kd.bos.orm.query.QFilter;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.StringUtil;

public class PointLineChartHelper
{
    
    /**
     * Five tick categories, one for each height from 0 to 4 that createLineSeries assigns to
     * levels D through A; they go to the value axis, whose min and max are also 0 and 4.
     */
    private static final List<String> TYPES = Arrays.asList(new String[] {"0", "1", "2", "3", "4"});

    /**
     * 绘制散点折线图
     * @return 查询结果（creditlevelList、yearList、maincompany）
     */
    public Map<String, List> drawChart(PointLineChart pointLineChart, List orgs, Date yearfieldDate,
            String creditlevel1) {
        // One flag serves both axes: the year axis is created as x, and the level axis, passed
        // !isX, as y.
        boolean isX = true;
        Axis categoryAxis = createCategoryAxis(pointLineChart,
            ResManager.loadKDString("(年度)", "PointLineChartHelper_0", "taxc-tctsa-formplugin", new Object[0]), isX);
        Map<String, Object> nametextstyle = Maps.newHashMap();
        nametextstyle.put("color", "#000000");// 设置x轴字体颜色
        nametextstyle.put("fontSize", 16); // 大小
        categoryAxis.setPropValue("nameTextStyle", nametextstyle);// 字体样式
        categoryAxis.setPropValue("nameLocation","end");// 坐标轴名字位置
        categoryAxis.setPropValue("position","bottom");// 坐标轴摆放位置 right  left bottom top
        
        Map<String, Object> axislabel=Maps.newHashMap();			
        Map<String, Object> textstyle=Maps.newHashMap();
        textstyle.put("color", "#000000");// 设置x轴字体颜色
        textstyle.put("fontSize", "16");   //大小
        axislabel.put("textStyle", textstyle);
        categoryAxis.setPropValue("axisLabel",  axislabel);//年度字体样式大小

        // The query runs after the x axis exists but before its categories are set, because the
        // year labels come out of the query result.
        Map<String, List> result = getQueryResult(orgs, yearfieldDate, creditlevel1);							
        categoryAxis.setCategorys(result.get("yearList"));
        // The y axis spans 0 to 4 with its labels hidden, so a level is shown only by the height
        // of its point and the name given to that point.
        Axis valueAxis = createValueAxis(pointLineChart,
            ResManager.loadKDString("(级别)", "PointLineChartHelper_1", "taxc-tctsa-formplugin", new Object[0]), TYPES,
            !isX);
        
		Map<String, Object> yAxisnametextstyle = Maps.newHashMap();
		yAxisnametextstyle.put("color", "#000000");// 设置Y轴字体颜色
		yAxisnametextstyle.put("fontSize", 16); // 大小
		valueAxis.setPropValue("nameTextStyle",  yAxisnametextstyle);// 字体样式
		// One point is added per entry of creditlevelList; each year in yearList was added
		// together with a level, so point n lines up with year category n.
		createLineSeries(pointLineChart,
            ResManager.loadKDString("信用级别", "PointLineChartHelper_2", "taxc-tctsa-formplugin", new Object[0]),
            result.get("creditlevelList"), "#666666");
        
		
        pointLineChart.setMargin(Position.right, "80px");// 这一段设置图表右上左边留下多少空白 比例尺将左置，需要把左边空间扩大
        pointLineChart.setMargin(Position.top, "80px");// 这一段设置图表右上左边留下多少空白 比例尺将左置，需要把左边空间扩大
        pointLineChart.setMargin(Position.left, "80px");// 这一段设置图表右上左边留下多少空白 比例尺将左置，需要把左边空间扩大
	    pointLineChart.setLegendPropValue("top","8%");// 改变图例到图上面
        // Refresh comes last so the axes, series, margins and legend set above are sent together.
        pointLineChart.refresh();
        return result;
    }
    
    /**
     * 获取图形查询数据
     * @return Map<String, List>
     */
    private Map<String,List> getQueryResult(List orgs, Date yearfieldDate, String creditlevel1) {//qfilters里过滤条件
        List<QFilter> qFilters = new ArrayList<>();
        // The org filter is always built, so this filter is always part of the query.
        QFilter orgFilter = new QFilter("orgid", "in", orgs);
        // With a date, the rating year must fall between the first and last day of that same year;
        // for example, any date in 2022 keeps only ratings dated within 2022. With null, no year
        // limit applies.
        QFilter yearFilter = yearfieldDate != null ? new QFilter("taxcreditrating.year", ">=", DateUtils.getFirstDateOfYear(yearfieldDate)) : null;
        if (yearFilter != null) {
            yearFilter.and(new QFilter("taxcreditrating.year", "<=", DateUtils.getLastDateOfYear(yearfieldDate)));
        }
        // A comma-separated level string such as "A,B" becomes the list [A, B] for an 'in' filter;
        // null means all levels.
        String[] creditleveltypes = creditlevel1 != null ? creditlevel1.split(",") : null;
        QFilter creditlevelFilter = creditleveltypes != null ? new QFilter("taxcreditrating.creditlevel", "in", Arrays.asList(creditleveltypes)) : null;
        if (orgFilter != null) {
            qFilters.add(orgFilter);
        }
        if (yearFilter != null) {
            qFilters.add(yearFilter);
        }
        if (creditlevelFilter != null) {
            qFilters.add(creditlevelFilter);
        }
        QFilter[] qFilter = qFilters.toArray(new QFilter[qFilters.size()]);
        // The field list and sort order come from TaxcMainServiceHelper, and that order decides
        // the order of points along the x axis.
        DynamicObjectCollection collection = TaxcMainServiceHelper.queryDiyOrderBys(qFilter, TaxcMainServiceHelper.selectFields1, TaxcMainServiceHelper.orderBys1);
        Map<String, List> result = new HashMap<>();
        List<String> creditlevelList = new ArrayList<>();
        List<String> yearList = new ArrayList<>();
        List<String> maincompany = new ArrayList<>();
        for (DynamicObject obj : collection) {
            // Rows where year, level, score and remark are all empty are skipped entirely, so they
            // cannot supply the company name either.
            if (obj.getDate("taxcreditrating.year") == null && StringUtil.isEmpty(obj.getString("taxcreditrating.creditlevel")) && StringUtil.isEmpty(obj.getString("taxcreditrating.ratingscore"))
                    && StringUtil.isEmpty(obj.getString("taxcreditrating.remark"))) {
                continue;
            }
            // Level and year are added under the same test, a date plus a non-empty level, so the
            // two lists stay the same length and index n of each describes the same rating.
            if (obj.getDate("taxcreditrating.year") != null && StringUtil.isNotEmpty(obj.getString("taxcreditrating.creditlevel"))) {
                creditlevelList.add(obj.getString("taxcreditrating.creditlevel"));
            }
            if (obj.getDate("taxcreditrating.year") != null && StringUtil.isNotEmpty(obj.getString("taxcreditrating.creditlevel"))) {
                yearList.add(String.valueOf(DateUtils.getYearOfDate(obj.getDate("taxcreditrating.year"))));
            }
            // Only the first row that survives the skip gives the company name, so maincompany
            // holds at most one entry.
            if(maincompany.size()==0) {
            	maincompany.add(obj.getString("orgid.name"));
            }
        }
        result.put("creditlevelList", creditlevelList);
        result.put("yearList", yearList);
        result.put("maincompany", maincompany);
        return result;
    }
    
    /**
     * 创建类目坐标轴
     * 
     * @see Axis
     */
    private Axis createCategoryAxis(PointLineChart pointLineChart, String name, boolean isx) {
        // Builds the axis on x or y as asked and hides its ticks; the caller does the rest of the
        // styling.
        Axis axis = null;
        if (isx) {
            axis = pointLineChart.createXAxis(name, AxisType.category);
        } else {
            axis = pointLineChart.createYAxis(name, AxisType.category);
        }
        Map<String, Object> axisTick = Maps.newHashMap();
        axisTick.put("interval", 0);
        axisTick.put("show", Boolean.FALSE);
        axisTick.put("grid", Position.left);
        axis.setPropValue("axisTick", axisTick);
        return axis;
    }

    /**
     * 创建值坐标轴
     * 
     * @see Axis
     */
    private Axis createValueAxis(PointLineChart pointLineChart, String name, List<String> demensions, boolean isx) {
        Axis axis = null;
        if (isx) {
            axis = pointLineChart.createXAxis(name, AxisType.value);
        } else {
            axis = pointLineChart.createYAxis(name, AxisType.value);
        }
        // The range 0 to 4 matches the heights createLineSeries uses, from D at 0 up to A at 4.
        axis.setMax(4);//上最高等级
        axis.setMin(0);//下最低等级
        axis.setCategorys(demensions);//上中下信用等级
        Map<String, Object> axisTick = Maps.newHashMap();
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        
        Map<String, Object> splitLine = Maps.newHashMap();
        Map<String, Object> lineStyle = Maps.newHashMap();
        
        Map<String, Object> axisLabel=Maps.newHashMap();			
        axisLabel.put("show", Boolean.FALSE);
        axis.setPropValue("axisLabel",  axisLabel);//隐藏刻度文字
        
	    // Horizontal guide lines are dotted light grey, so each level height can still be read
	    // while the axis labels are hidden.
	    lineStyle.put("type", "dotted");
	    lineStyle.put("color", "#E2E2E2");
    	splitLine.put("lineStyle", lineStyle);
        axis.setPropValue("splitLine", splitLine);//显示比例尺虚线样式
        
        return axis;
    }
    
    /**
     * 创建信用级别散点折线序列
     * 
     * @param pointLineChart 散点折线图
     * @param name 序列名称
     * @param values 级别
     * @param color 散点颜色
     */
    private void createLineSeries(PointLineChart pointLineChart, String name, List<String> values, String color) {
        LineSeries levelSeries = pointLineChart.createSeries(name);
        levelSeries.setItemColor(color);//散点颜色
        // Each known level maps to a fixed height and the same colour; for example, "M" becomes a
        // point named M at height 2. Any other value falls to default and adds no point.
        for (String value : values) {
            switch (value) {
            case "A":
                levelSeries.addData(new ItemValue(
                    ResManager.loadKDString("A", "PointLineChartHelper_3", "taxc-tctsa-formplugin", new Object[0]), 4,
                    "#40A9FF"));
                break;
            case "B":
                levelSeries.addData(new ItemValue(
                    ResManager.loadKDString("B", "PointLineChartHelper_4", "taxc-tctsa-formplugin", new Object[0]), 3,
                    "#40A9FF"));
                break;
            case "M":
                levelSeries.addData(new ItemValue(
                    ResManager.loadKDString("M", "PointLineChartHelper_5", "taxc-tctsa-formplugin", new Object[0]), 2,
                    "#40A9FF"));
                break;
            case "C":
                levelSeries.addData(new ItemValue(
                    ResManager.loadKDString("C", "PointLineChartHelper_6", "taxc-tctsa-formplugin", new Object[0]), 1,
                    "#40A9FF"));
                break;
            case "D":
                levelSeries.addData(new ItemValue(
                    ResManager.loadKDString("D", "PointLineChartHelper_7", "taxc-tctsa-formplugin", new Object[0]), 0,
                    "#40A9FF"));
                break;
            default:
            }
        }
    }
}
