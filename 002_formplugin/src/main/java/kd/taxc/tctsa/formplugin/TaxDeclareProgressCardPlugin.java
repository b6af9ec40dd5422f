/*
 * Fills a horizontal stacked bar chart with counts of tax declaration records per tax kind (stamp
 * tax, VAT, corporate income tax) and per declaration status. When the card's data is created,
 * refreshBar reads a date range from the parent view and limits organisations by permission. It
 * then queries the declaration records in that range and tallies them in a map keyed by tax label
 * plus status label. Last, it rebuilds the chart with a category Y axis, a value X axis and one
 * stacked series per status. The axis and series helpers each fetch the same barchartap control,
 * so they all act on one chart between clearData and refresh.
 */
package kd.taxc.tctsa.formplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.PermissionUtils;
import kd.taxc.tctsa.common.util.TreeUtils;

/**
 * 申报进度图表
 */
public class TaxDeclareProgressCardPlugin extends AbstractFormPlugin {

    private static Log logger = LogFactory.getLog(TaxProvincePlugin.class);

    /**
     * Maps each declarestatus code to its localized status label, which is appended to a tax label
     * to form the countMap keys. Each label must therefore equal the statusName later used to read
     * a series. A status code not listed here maps to null, and String.format then builds a key
     * ending in "null" that no series reads.
     */
    private Map<String, String> statusMap = new HashMap<String, String>() {
        {
            put("declared", ResManager.loadKDString("申报成功", "TaxDeclareProgressCardPlugin_0", "taxc-tctsa-formplugin",
                new Object[0]));
            put("declaring", ResManager.loadKDString("申报中", "TaxDeclareProgressCardPlugin_1", "taxc-tctsa-formplugin",
                new Object[0]));
            put("editing", ResManager.loadKDString("未申报", "TaxDeclareProgressCardPlugin_2", "taxc-tctsa-formplugin",
                new Object[0]));
            put("undeclare",
                ResManager.loadKDString("未编制", "TaxDeclareProgressCardPlugin_5", "taxc-tctsa-formplugin", new Object[0]));
            put("declarefailed",
                ResManager.loadKDString("申报失败", "TaxDeclareProgressCardPlugin_6", "taxc-tctsa-formplugin",
                    new Object[0]));

        }
    };

    /**
     * Draws the chart once, when the card's data is first created. The dates come from the parent
     * view, so the card only works inside a view whose model has startdate and enddate.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        refreshBar();
    }

    @Override
    public void registerListener(EventObject e) {
        // 注册图表事件
        BarChart barChart = (BarChart)this.getView().getControl("barchartap");
        // Registers this plugin for clicks on the same control that getMainChart returns.
        barChart.addClickListener(this);
    }

    /**
     * Counts declaration records by tax kind and status for the parent view's date range, then
     * rebuilds the whole chart from those counts.
     */
    private void refreshBar() {
        Date startdate = (Date)getView().getParentView().getModel().getValue("startdate");
        Date enddate = (Date)getView().getParentView().getModel().getValue("enddate");
        // Gets the organisations the current user may access for this app and form; TreeUtils
        // turns the result into a list of org ids.
        HasPermOrgResult hasPermOrgs = PermissionUtils.getAllPermOrgs("tctsa", "tctsa_statistics_detail", "47150e89000000ac");
        List<Long> orgIds = TreeUtils.queryOrgListHasPermission(hasPermOrgs);
        logger.info("diyiciguolvzuzhi:"+orgIds.toString());
        logger.info("dierciguolvzuzhisize:"+orgIds.size());
        // Widens the range to whole months: a start date of 15 March filters from 1 March, and an
        // end date of 10 May filters up to 31 May. A record's skssqq and skssqz must both fall
        // inside this range.
        QFilter startFilter = new QFilter("skssqq", ">=", DateUtils.trunc(DateUtils.getFirstDateOfMonth(startdate),"yyyy-MM-dd"));
        QFilter endFilter = new QFilter("skssqz", "<=", DateUtils.trunc(DateUtils.getLastDateOfMonth2(enddate),"yyyy-MM-dd"));
        List<Long> orgList = new ArrayList<>();
            // Keeps only permitted organisations that have tax main records, taking each orgid.id
            // once.
            List<DynamicObject> list = TaxcMainServiceHelper.getTaxcMain(orgIds,null);
            orgList = list.stream().map(v->v.getLong("orgid.id")).distinct().collect(Collectors.toList());
        QFilter orgFilter = new QFilter("org", "in", orgList);



        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tcvat_nsrxx",
            "type,declarestatus,bqybtse,yssr",
            new QFilter[]{startFilter, endFilter,orgFilter});
        Map<String, Integer> countMap = new HashMap<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            String type = dynamicObject.getString("type"); //vat
            String declarestatus = dynamicObject.getString("declarestatus"); //declared
            String key = statusMap.get(declarestatus);
            // The type prefix picks the tax kind: zzs counts under the VAT label, qysds under
            // corporate income tax and yhs under stamp tax; other types are not counted. For
            // example, a zzs record with status declared adds one to the key formed by filling the
            // VAT template with the declared label.
            if (type.startsWith("zzs")) {
                Integer count = countMap.getOrDefault(String.format(
                    ResManager.loadKDString("增值税%s", "TaxDeclareProgressCardPlugin_24", "taxc-tctsa-formplugin",
                        new Object[0]),
                    key), 0) + 1;
                countMap.put(String.format(
                    ResManager.loadKDString("增值税%s", "TaxDeclareProgressCardPlugin_24", "taxc-tctsa-formplugin",
                        new Object[0]),
                    key), count);
            } else if (type.startsWith("qysds")) {
                Integer count = countMap.getOrDefault(String.format(
                    ResManager.loadKDString("企业所得税%s", "TaxDeclareProgressCardPlugin_25", "taxc-tctsa-formplugin",
                        new Object[0]),
                    key), 0) + 1;
                countMap.put(String.format(
                    ResManager.loadKDString("企业所得税%s", "TaxDeclareProgressCardPlugin_25", "taxc-tctsa-formplugin",
                        new Object[0]),
                    key), count);
            } else if (type.startsWith("yhs")) {
                Integer count = countMap.getOrDefault(String
                    .format(ResManager.loadKDString("印花税%s", "TaxDeclareProgressCardPlugin_26", "taxc-tctsa-formplugin",
                        new Object[0]), key), 0) + 1;
                countMap.put(String
                    .format(ResManager.loadKDString("印花税%s", "TaxDeclareProgressCardPlugin_26", "taxc-tctsa-formplugin",
                        new Object[0]), key), count);
            }
        }

        // Clears earlier chart data before rebuilding; the axes and series below are added anew on
        // each call.
        BarChart customchart = getMainChart();
        customchart.clearData();
        // This order sets the order of the bars, and every series' value array follows the same
        // order.
        List<String> keys = new ArrayList<>();
        keys.add(ResManager.loadKDString("印花税", "TaxDeclareProgressCardPlugin_12", "taxc-tctsa-formplugin",
            new Object[0]));
        keys.add(
            ResManager.loadKDString("增值税", "TaxDeclareProgressCardPlugin_3", "taxc-tctsa-formplugin", new Object[0]));
        keys.add(ResManager.loadKDString("企业所得税", "TaxDeclareProgressCardPlugin_4", "taxc-tctsa-formplugin",
            new Object[0]));
        // Categories go on the Y axis and counts on the X axis, so the bars run horizontally.
        createCategoryAxis("", keys, false);
        createValueAxis("", true);
        // The not-declared series reads its keys from separate full-key resource strings instead
        // of using setBarSeries. Those strings must match the tax label joined with the
        // not-declared label, or their counts read as 0.
        List<Integer> values = new ArrayList<>();
        values.add(countMap.getOrDefault(
            ResManager.loadKDString("印花税未申报", "TaxDeclareProgressCardPlugin_8", "taxc-tctsa-formplugin",
                new Object[0]),
            0));
        values.add(countMap.getOrDefault(
            ResManager.loadKDString("增值税未申报", "TaxDeclareProgressCardPlugin_14", "taxc-tctsa-formplugin",
                new Object[0]),
            0));
        values.add(countMap.getOrDefault(
            ResManager.loadKDString("企业所得税未申报", "TaxDeclareProgressCardPlugin_19", "taxc-tctsa-formplugin",
                new Object[0]),
            0));
        createBarSeries(ResManager.loadKDString("未申报", "TaxDeclareProgressCardPlugin_2", "taxc-tctsa-formplugin",
            new Object[0]), values.toArray(new Integer[0]), "#FEC035");  //编辑--未申报
        // Each call adds one stacked segment per tax kind; segments stack in call order, starting
        // with not-declared.
        setBarSeries(keys, countMap,
            ResManager.loadKDString("申报中", "TaxDeclareProgressCardPlugin_1", "taxc-tctsa-formplugin", new Object[0]),
            "#1E90FF");
        setBarSeries(keys, countMap,
            ResManager.loadKDString("申报成功", "TaxDeclareProgressCardPlugin_0", "taxc-tctsa-formplugin", new Object[0]),
            "#4FCE9A");

        setBarSeries(keys, countMap,
            ResManager.loadKDString("未编制", "TaxDeclareProgressCardPlugin_5", "taxc-tctsa-formplugin", new Object[0]),
            "#26C9C3");

        setBarSeries(keys, countMap,
            ResManager.loadKDString("申报失败", "TaxDeclareProgressCardPlugin_6", "taxc-tctsa-formplugin", new Object[0]),
            "#73D13D");

        customchart.setMargin(Position.right, "30px");
        customchart.setLegendAlign(XAlign.right, YAlign.top);
        customchart.setLegendVertical(false);
        customchart.setLegendPropValue("padding", new Integer[]{0, 30, 0, 23});
        customchart.setMargin(Position.top, "30px");
        // Runs after every axis and series is added, so the chart is sent complete.
        customchart.refresh();
    }

    /**
     * Builds one series for a status by reading, for each tax label in keys, the count stored
     * under that tax label plus the status label. For example, keys stamp, VAT, CIT with two
     * declared VAT records give [0, 2, 0]. This relies on the templates in refreshBar producing
     * exactly that concatenation.
     */
    private void setBarSeries(List<String> keys, Map<String, Integer> countMap, String statusName, String color) {
        List<Integer> values = new ArrayList<>(keys.size());
        for (String key : keys) {
            values.add(countMap.getOrDefault(key + statusName, 0));
        }
        createBarSeries(statusName, values.toArray(new Integer[0]), color);
    }

    /**
     * Adds a category axis listing demensions in order, with tick marks hidden and a grey axis
     * line; isX selects the X or Y axis.
     */
    private Axis createCategoryAxis(String name, List<String> demensions, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = getMainChart().createXAxis(name, AxisType.category);
        } else {
            axis = getMainChart().createYAxis(name, AxisType.category);
        }
        axis.setCategorys(demensions);
        Map<String, Object> axisTick = new HashMap<String, Object>();
        axisTick.put("interval", 0);
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        setLineColor(axis, "#999999");
        return axis;
    }

    private BarChart getMainChart() {
        return (BarChart)this.getView().getControl("barchartap");
    }

    /**
     * Sets the axis line colour as the nested property axisLine.lineStyle.color.
     */
    private void setLineColor(Axis axix, String color) {
        Map<String, Object> axisLineMap = new HashMap<String, Object>();
        Map<String, Object> lineStyleMap = new HashMap<String, Object>();
        lineStyleMap.put("color", color);
        axisLineMap.put("lineStyle", lineStyleMap);
        axix.setPropValue("axisLine", axisLineMap);
    }

    /**
     * Adds a bar series under the shared stack name "stack", so all status series pile into one
     * bar per category; labels are hidden and each series has its own colour.
     */
    private void createBarSeries(String name, Number[] values, String color) {
        BarSeries barSeries = getMainChart().createBarSeries(name);
        barSeries.setStack("stack");
        barSeries.setBarWidth("25px");
        barSeries.setColor(color);
        barSeries.setAnimationDuration(2000);
        Label label = new Label();
        label.setPosition(Position.insideRight);
        label.setShow(false);
        barSeries.setLabel(label);
        // Replaces zero counts with null in the caller's array, so a tax kind with no records in
        // this status draws no segment; [0, 2, 0] becomes [null, 2, null].
        for (int i = 0; i < values.length; i++) {
            Number n = values[i];
            if (n.intValue() == 0) {
                values[i] = null;
            }
        }
        barSeries.setData(values);
    }

    /**
     * Adds a value axis with hidden ticks, dotted light split lines and a grey axis line; isX
     * selects the X or Y axis.
     */
    private Axis createValueAxis(String name, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = getMainChart().createXAxis(name, AxisType.value);
        } else {
            axis = getMainChart().createYAxis(name, AxisType.value);
        }
        Map<String, Object> axisTick = new HashMap<String, Object>();
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        Map<String, Object> splitLine = new HashMap<String, Object>();
        Map<String, Object> lineStyle = new HashMap<String, Object>();
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        axis.setPropValue("splitLine", splitLine);
        setLineColor(axis, "#999999");
        // Turns on the chart tooltip as part of creating the value axis, so it is only enabled
        // when this method runs.
        getMainChart().setShowTooltip(true);
        return axis;
    }
}
