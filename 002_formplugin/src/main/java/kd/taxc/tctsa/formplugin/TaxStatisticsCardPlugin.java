/*
 * Builds a pie chart of tax amounts per tax category for the organizations the user may see, and
 * opens a detail report when a slice is clicked. The reporting period comes from string dates that
 * the parent view keeps in its page cache. refreshData queries tctb_tjsjb rows in that period and
 * for those organizations, then groups the rows by type and sums bqybtse per group. It folds the
 * groups into six totals and draws them in units of ten thousand. Slice labels are the keys of
 * shuizhongMap, so click turns a clicked slice back into a type code for the detail report.
 */
package kd.taxc.tctsa.formplugin;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.enums.TctsaTypeEnum;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.PermissionUtils;
import kd.taxc.tctsa.common.util.StringUtil;
import kd.taxc.tctsa.common.util.TreeUtils;

public class TaxStatisticsCardPlugin extends AbstractFormPlugin {
	
	private static Log logger=LogFactory.getLog(TaxStatisticsCardPlugin.class);

	/**
	 * Maps each localized slice label to the type code sent to the detail report. The keys must
	 * equal the ItemValue names built in refreshData, or a click sends a null type.
	 */
	private static final Map<String,String> shuizhongMap=new HashMap();
	
	/**
	 * Divisor that turns raw amounts into units of ten thousand for chart values, for example
	 * 123456.78 becomes 12.35 at scale 2 with HALF_UP.
	 */
	private BigDecimal TEN_THOUSAND  = new BigDecimal(10000);
	
	static
	{
		shuizhongMap.put(ResManager.loadKDString("增值税","TaxStatisticsCardPlugin_1","taxc-tctsa-formplugin",new Object[0]), "zzs");
		shuizhongMap.put(ResManager.loadKDString("所得税","TaxStatisticsCardPlugin_2","taxc-tctsa-formplugin",new Object[0]), "qysds");
		shuizhongMap.put(ResManager.loadKDString("印花税","TaxStatisticsCardPlugin_7","taxc-tctsa-formplugin",new Object[0]), "yhs");
		shuizhongMap.put(ResManager.loadKDString("附加税","TaxStatisticsCardPlugin_8","taxc-tctsa-formplugin",new Object[0]), "fjs");
		shuizhongMap.put(ResManager.loadKDString("房产税","TaxStatisticsCardPlugin_9","taxc-tctsa-formplugin",new Object[0]), "fcscztdsys");
		shuizhongMap.put(ResManager.loadKDString("城镇土地使用税","TaxStatisticsCardPlugin_10","taxc-tctsa-formplugin",new Object[0]), "cztdsys");
	}
	
    @Override
    public void afterCreateNewData(EventObject e) {
       // The chart is filled when the form's data is created, and no other method in this class
       // calls refreshData.
       refreshData();
    }

    @Override
    public void registerListener(EventObject e) {
        // Registering here is what lets click receive slice clicks from the pie chart.
        PieChart chart = this.getControl("piechartap");
        chart.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        // Only chart clicks carry a slice name, so other click events are ignored.
        if (!(evt instanceof ChartClickEvent)){
            return ;
        }
        ChartClickEvent chartClickEvent = (ChartClickEvent) evt;
        String name = chartClickEvent.getName();
        if (StringUtil.isEmpty(name)){
            return ;
        }
        showForm(name);
    }

    private void showForm(String name){
        ReportShowParameter showParameter = new ReportShowParameter();
        showParameter.setFormId("tctsa_statistics_detail");
        // An unmapped label puts null into the type parameter.
        showParameter.setCustomParam("type",shuizhongMap.get(name));
        //开始时间结束时间的处理
        String startdate = this.getParentPageCache().get("startdate");
        // The start date is widened to the first day of its month, the same bound refreshData
        // uses, so the report covers the chart's period.
        showParameter.setCustomParam("skssqq", DateUtils.getFirstDateOfMonth(DateUtils.stringToDate(startdate)));
        if(getParentPageCache().get("enddate")!=null&&!"".equals(getParentPageCache().get("enddate"))){
        	String enddate = this.getParentPageCache().get("enddate");
            showParameter.setCustomParam("skssqz",  DateUtils.getLastDateOfMonth(DateUtils.stringToDate(enddate)));
        }else{
        	LocalDate now = LocalDate.now();
        	int days = now.lengthOfMonth();
        	showParameter.setCustomParam("skssqz",now.withDayOfMonth(days).toString());
        }
        // Opens the report in a new main tab inside the flexcontent container.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.getOpenStyle().setTargetKey("flexcontent");
        this.getView().showForm(showParameter);
    }

    private IPageCache getParentPageCache(){
        // The dates are read from the parent view's page cache, so the parent must have stored
        // startdate (and optionally enddate) as formatted strings before this card loads.
        return this.getView().getParentView().getService(IPageCache.class);
    }
    /**
     * 刷新数据
     */
    private void refreshData(){

        // Three filters are collected here: period start, period end and organization, and all of
        // them are passed together to the query.
        List<QFilter> filters = new ArrayList<>();
        // One running total per pie slice.
        BigDecimal zzsTaxTotal = BigDecimal.ZERO;
        BigDecimal sdsTaxTotal = BigDecimal.ZERO;
        BigDecimal yhsTaxTotal = BigDecimal.ZERO;
        BigDecimal fjsTaxTotal = BigDecimal.ZERO;
        BigDecimal fcsTaxTotal = BigDecimal.ZERO;
        BigDecimal ztdsysTaxTotal = BigDecimal.ZERO;

        //开始时间结束时间的处理
        String startdate = this.getParentPageCache().get("startdate");
        //处理时间，缓存为字符串
        filters.add(new QFilter("skssqq",">=", DateUtils.getFirstDateOfMonth(DateUtils.stringToDate(startdate))));
        // The same end-date rule as showForm: a cached end date is widened to its month end,
        // otherwise the end of the current month is used.
        if(getParentPageCache().get("enddate")!=null&&!"".equals(getParentPageCache().get("enddate"))){
        	String enddate = this.getParentPageCache().get("enddate");
            filters.add(new QFilter("skssqz", "<=",  DateUtils.getLastDateOfMonth(DateUtils.stringToDate(enddate))));
        }else{
        	LocalDate now = LocalDate.now();
        	int days = now.lengthOfMonth();
        	filters.add(new QFilter("skssqz", "<=",  now.withDayOfMonth(days)));
        }
        //权限字符串
        String appId = "tctsa";
        // Fetches the organizations on which the user holds the given permission for the detail
        // report form in app tctsa, then flattens them to ids.
        HasPermOrgResult hasPermOrgs= PermissionUtils.getAllPermOrgs( appId, "tctsa_statistics_detail", "47150e89000000ac");
        List<Long> orgIds= TreeUtils.queryOrgListHasPermission(hasPermOrgs);
        List<Long> orgList = new ArrayList<>();
        DynamicObjectCollection taxmainCollection = null;
        // The permitted ids are narrowed to those returned by the tax-main query, and only each
        // row's orgid is kept.
        taxmainCollection = TaxcMainServiceHelper.queryDiyByid(orgIds,TaxcMainServiceHelper.selectFields5);
        if (taxmainCollection != null && taxmainCollection.size() > 0) {
            for (DynamicObject dynamicObject : taxmainCollection) {
                orgList.add(dynamicObject.getLong("orgid"));
            }
        } else if (taxmainCollection != null && taxmainCollection.size() == 0) {
        }
        // Duplicates are dropped because several tax-main rows can share one orgid.
        orgList = orgList.stream().distinct().collect(Collectors.toList());
        filters.add(new QFilter("org","in",orgList));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctb_tjsjb","id,type,declarestatus,bqybtse,org,jmse", filters.toArray(new QFilter[0]));
        Map<String,List<DynamicObject>> typeGroups = dynamicObjects.stream().collect(Collectors.groupingBy(s->s.getString("type")));
        BigDecimal tempTaxTypeNsTotal = BigDecimal.ZERO;
        for (String type : typeGroups.keySet()) {
            // Sums bqybtse over every row of this type, for example rows of 100 and 250 give 350.
            tempTaxTypeNsTotal = typeGroups.getOrDefault(type,new ArrayList<>()).stream().map(s->s.getBigDecimal("bqybtse")).reduce(BigDecimal.ZERO,BigDecimal::add);
            if (StringUtil.isEmpty(type)){
                continue;
            }
            // Types starting with zzs count as VAT, types starting with qysds as income tax and
            // types starting with yhs as stamp tax. The others are matched by exact membership in
            // the enum's declaration-type arrays, and the first match wins. A type matching none
            // of these adds nothing to the chart.
            if (type.startsWith("zzs")){
                    zzsTaxTotal = BigDecimalUtil.addObject(zzsTaxTotal,tempTaxTypeNsTotal);
            }else if (type.startsWith("qysds")){
                    sdsTaxTotal = BigDecimalUtil.addObject(sdsTaxTotal,tempTaxTypeNsTotal);
            }else
                if (type.startsWith("yhs")){
                    yhsTaxTotal = BigDecimalUtil.addObject(yhsTaxTotal,tempTaxTypeNsTotal);
            }else if(Arrays.asList(TctsaTypeEnum.TAX_FJS.getDeclarationType()).contains(type)){
                    fjsTaxTotal = BigDecimalUtil.addObject(fjsTaxTotal,tempTaxTypeNsTotal);
            }else if(Arrays.asList(TctsaTypeEnum.TAX_FCS.getDeclarationType()).contains(type)){
                    fcsTaxTotal = BigDecimalUtil.addObject(fcsTaxTotal,tempTaxTypeNsTotal);
            }else
            if (Arrays.asList(TctsaTypeEnum.TAX_CZTDS.getDeclarationType()).contains(type)){
                    ztdsysTaxTotal = BigDecimalUtil.addObject(ztdsysTaxTotal,tempTaxTypeNsTotal);
            }
            tempTaxTypeNsTotal = BigDecimal.ZERO;
        }
        PieChart chart = this.getControl("piechartap");
        // Old data is cleared first so a second refresh does not stack duplicate slices.
        chart.clearData();
        PieSeries series = chart.createSeries(ResManager.loadKDString("","TaxStatisticsCardPlugin_11","taxc-tctsa-formplugin",new Object[0]));
        AmountObject amountObject = new AmountObject(zzsTaxTotal,sdsTaxTotal,yhsTaxTotal,fjsTaxTotal,fcsTaxTotal,ztdsysTaxTotal);
        // Slices use a fixed order and colors, and each value is shown in ten thousands at two
        // decimals. Each name must match a shuizhongMap key for click-through to work.
        series.addData((new ItemValue(ResManager.loadKDString("增值税","TaxStatisticsCardPlugin_1","taxc-tctsa-formplugin",new Object[0]),
                amountObject.getTotalVat().divide(TEN_THOUSAND,2, RoundingMode.HALF_UP),"#3F83F2")));
        series.addData((new ItemValue(ResManager.loadKDString("所得税","TaxStatisticsCardPlugin_2","taxc-tctsa-formplugin",new Object[0]),
                amountObject.getTotalIncome().divide(TEN_THOUSAND,2,RoundingMode.HALF_UP),"#4FCE9A")));
        series.addData((new ItemValue(ResManager.loadKDString("印花税","TaxStatisticsCardPlugin_7","taxc-tctsa-formplugin",new Object[0]),
                amountObject.getTotalYhs().divide(TEN_THOUSAND,2,RoundingMode.HALF_UP),"#FEC035")));
        series.addData((new ItemValue(ResManager.loadKDString("附加税","TaxStatisticsCardPlugin_8","taxc-tctsa-formplugin",new Object[0]),
                amountObject.getTotalFjs().divide(TEN_THOUSAND,2,RoundingMode.HALF_UP),"#40A9FF")));
        series.addData((new ItemValue(ResManager.loadKDString("房产税","TaxStatisticsCardPlugin_9","taxc-tctsa-formplugin",new Object[0]),
                amountObject.getTotalFcs().divide(TEN_THOUSAND,2,RoundingMode.HALF_UP),"#26C9C3")));
        series.addData((new ItemValue(ResManager.loadKDString("城镇土地使用税","TaxStatisticsCardPlugin_10","taxc-tctsa-formplugin",new Object[0]),
                amountObject.getTotalZctds().divide(TEN_THOUSAND,2,RoundingMode.HALF_UP),"#73D13D")));
        // The normal style hides slice labels and label lines, so text shows only through the
        // emphasis style set below. The 50% and 70% radii draw a ring.
        Map<String, Object> itemNormalStyle =  series.getItemNormalStyle();
        Map<String,Object> lableMap = new HashMap<>();
        lableMap.put("show", Boolean.FALSE);
        lableMap.put("position","center");
        itemNormalStyle.put("label",lableMap);
        Map<String,Object> lableLineMap = new HashMap<>();
        lableLineMap.put("show",Boolean.FALSE);
        itemNormalStyle.put("labelLine",lableLineMap);
        series.setRadius("50%", "70%");
        //设置图表鼠标放上去的显示样式
        Map<String,Object> values=getValues(series);
        setEmphasisLabel(values);
        chart.setShowTooltip(true);
        chart.addTooltip("trigger","item");
        // Tooltip shows series name, slice name, value with the ten-thousand-yuan unit and its
        // percentage share.
        chart.addTooltip("formatter", ResManager.loadKDString("{a} <br/>{b} : {c}万元 ({d}%)","TaxStatisticsCardPlugin_4","taxc-tctsa-formplugin",new Object[0]));
        chart.setLegendAlign(XAlign.right, YAlign.top);
        chart.setLegendVertical(false);
        // Legend padding is given as top, right, bottom, left.
        chart.setLegendPropValue("padding", new Integer[] {0, 30, 0, 23});
        chart.refresh();
    }

    /**
     * 设置图表鼠标放上去的显示样式
     */
    private void setEmphasisLabel(Map<String, Object> values) {
        // Null or empty values leave the chart style untouched.
        if (null == values || values.size() <= 0)
            return;
        // The emphasis settings are written into the series' itemStyle map: bold 24-size label
        // shown, label line hidden.
        Map<String, Object> itemStyle = (Map<String, Object>)values.get("itemStyle");
        Map<String, Object> emphasisMap = new HashMap<>();
        Map<String, Object> labelMap = new HashMap<>();
        Map<String, Object> textStyleMap = new HashMap<>();
        textStyleMap.put("fontSize", "24");
        textStyleMap.put("fontWeight", "bold");
        labelMap.put("show", Boolean.TRUE);
        labelMap.put("textStyle", textStyleMap);
        emphasisMap.put("label", labelMap);
        Map<String, Object> labelLineMap = new HashMap<>();
        labelLineMap.put("show", Boolean.FALSE);
        emphasisMap.put("labelLine", labelLineMap);
        itemStyle.put("emphasis", emphasisMap);
    }

    /**
     * 通过反射获得values
     */
    private Map<String, Object> getValues(PieSeries series) {
        Map<String,Object> values = null;
        try {
            // getValues is declared on the base class kd.bos.form.chart.Series and is not public,
            // so it is looked up by name and made accessible. Any failure is logged by message
            // only and null is returned.
            Class<?> clazz =Class.forName("kd.bos.form.chart.Series");
            Method getValues =clazz.getDeclaredMethod("getValues");
            AccessibleObject.setAccessible(new AccessibleObject[] {getValues}, true);
            values = (Map<String,Object>)getValues.invoke(series,  (Object[]) null);
            // A null result becomes an empty map, which setEmphasisLabel then skips.
            if(null == values)
                values = new HashMap<>(16);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return values;
    }

    /**
     * Immutable holder for the six totals passed to the chart. getTotalVat returns the zzs total
     * and getTotalIncome returns the sds total.
     */
    static class AmountObject{

        private BigDecimal totalZzs;

        private BigDecimal totalSds;

        private BigDecimal totalYhs;

        private BigDecimal totalFjs;

        private BigDecimal totalFcs;

        private BigDecimal totalZctds;

        AmountObject(BigDecimal totalZzs,BigDecimal totalSds,BigDecimal totalYhs,BigDecimal totalFjs,BigDecimal totalFcs,BigDecimal totalZctds){
            this.totalZzs = totalZzs;
            this.totalSds = totalSds;
            this.totalYhs = totalYhs;
            this.totalFjs = totalFjs;
            this.totalFcs = totalFcs;
            this.totalZctds = totalZctds;
        }

        BigDecimal getTotalVat(){
            return this.totalZzs;
        }

        BigDecimal getTotalIncome(){
            return this.totalSds;
        }

        BigDecimal getTotalYhs(){
            return this.totalYhs;
        }

        BigDecimal getTotalFjs(){
            return this.totalFjs;
        }

        BigDecimal getTotalFcs(){
            return this.totalFcs;
        }

        BigDecimal getTotalZctds(){
            return this.totalZctds;
        }
    }
}
