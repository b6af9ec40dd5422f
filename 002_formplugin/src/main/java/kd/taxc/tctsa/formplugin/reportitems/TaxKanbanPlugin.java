/*
 * Drives a tax-amount dashboard form: it reads the analysis range (skssqq to skssqz), the period
 * type, the grouping mode (combofield), the selected names and the organizations, loads matching
 * tctsa_fixed_filling_query records, and draws either a bar chart (one period) or a custom line
 * control (several periods). Each path funnels into refreshBar, which validates the range and
 * calls handlerTaxShow to group, total and render the data and rebuild the card entry of group
 * keys. Clicking a bar, a custom-chart point or the query button opens a detail or list form with
 * the current filters. The page cache carries shared state: "refresh" suppresses propertyChanged
 * during a reset, "notData" blocks drill-down after an empty load, and each organization's display
 * name maps back to its id for bar clicks.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tctsa.common.entity.PresetData;
import kd.taxc.tctsa.common.enums.DatePeriodMappingEnum;
import kd.taxc.tctsa.common.enums.PeriodEnum;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.StringUtil;
import kd.taxc.tctsa.common.util.TctsaUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Listens both to the card entry's row selection, which highlights groups, and to chart and button
 * clicks, which open drill-down forms.
 */
public class TaxKanbanPlugin extends AbstractFormPlugin implements SelectRowsEventListener, RowClickEventListener {
    private static Log logger = LogFactory.getLog(TaxKanbanPlugin.class);
    // 自定义控件标识
    private static String CUSTOM_CONTROL = "customcontrolap";
    private static final String ENTRYENTITY = "entryentity";
    private static final String HISTOGRAMCHARTAP = "histogramchartap";
    private static final String QUERYDETAILS = "querydetails";
    private static final String ORGFIELD = "orgfield";
    /**
     * Entity key used both as the data source loaded in handlerTaxShow and as the list form opened
     * by the query button.
     */
    private static final String TCTSA_FIXED_FILLING_QUERY = "tctsa_fixed_filling_query";
    private final static String TCTSA_KANBAN_DETAILS = "tctsa_kanban_details";

    /**
     * New forms default the range to the current month, so the first chart covers one period when
     * the current month alone forms a complete filing period.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        setFillPeriod(DateUtils.getFirstDateOfMonth(new Date()),DateUtils.getLastDateOfMonth2(new Date()));
        //生成图表
        refreshBar(null,null,true);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Resets every filter and redraws once, instead of once for each field that changes.
        if ("refresh".equals(evt.getItemKey())) {//刷新
            // While this flag is "1", propertyChanged returns early, so the four setValue calls
            // below and the two in setFillPeriod do not each trigger a chart refresh.
            getPageCache().put("refresh","1");
            setOtherDimension();
            setFillPeriod(DateUtils.getFirstDateOfMonth(new Date()),DateUtils.getLastDateOfMonth2(new Date()));
            // The flag must be cleared before the explicit refresh, or later user edits would keep
            // being ignored.
            getPageCache().put("refresh","0");
            refreshBar(null,null,true);
        }
    }

    /**
     * Restores the default period type and grouping mode ("1" each) and empties the name and
     * organization filters; only called with the refresh flag set.
     */
    private void setOtherDimension() {
        getView().getModel().setValue("period","1");
        getView().getModel().setValue("combofield","1");
        getView().getModel().setValue("names",null);
        getView().getModel().setValue(ORGFIELD,null);

    }

    /**
     * Row selection on the entry drives selectRowsChange, which redraws with the chosen groups
     * highlighted.
     */
    public void initialize() {
        CardEntry cardEntry = this.getView().getControl(ENTRYENTITY);
        cardEntry.addSelectRowsListener(this);

    }

    /**
     * Chart clicks and the query button both arrive in click, where they are told apart by control
     * key.
     */
    @Override
    public void registerListener(EventObject e) {
        HistogramChart histogramChart = (HistogramChart)this.getView().getControl(HISTOGRAMCHARTAP);
        //图表控件注册事件
        histogramChart.addClickListener(this);
        // 注册页面点击事件
        addItemClickListeners(new String[]{"toolbarap"});
        // 注册button事件
        this.addClickListeners(new String[]{"checkboxname", QUERYDETAILS});

        // Restricts the organization picker to the organizations returned by the permission
        // helper; see orgAddBeforeF7SelectListener.
        MulBasedataEdit org = this.getView().getControl(ORGFIELD);
        org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);

    }

    /**
     * Handles the query button and bar clicks on the histogram; both are refused when the current
     * range fails validation.
     */
    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        //校验分析区间
        Boolean isPass = getPassStatus();
        if (!isPass) {
            return;
        }
        if (QUERYDETAILS.equals(key)) {//查询按钮
            showForm(TCTSA_FIXED_FILLING_QUERY);
        } else if (HISTOGRAMCHARTAP.equals(key)) {//图形控件
            // For the histogram the clicked name is the category label, i.e. an item name or an
            // organization display name.
            String barName = ((ChartClickEvent)evt).getName();
            //无数据情况不做处理
            if (StringUtil.isEmpty(barName)) {
                return;
            }
            // handlerTaxShow sets "notData" to "1" after a load that returns no rows, so drilling
            // into a stale chart is refused.
            if ("1".equals(getPageCache().get("notData"))) {
                this.getView().showMessage(ResManager.loadKDString("当前条件下暂无统计数据，不支持下钻，请重新设置筛选条件。",
                        "TaxKanbanPlugin_0", "taxc-tctsa-formplugin"));
                return;
            }
            //点击横坐标统计数据
            String combofield = (String) getView().getModel().getValue("combofield");
            // When grouped by organization the label is a display name, so it is swapped for the
            // organization id that handlerTaxShow cached under that name.
            if ("2".equals(combofield)){
                barName = getPageCache().get(barName);
            }
            // No taxDate is passed, so showDetailTable uses the whole analysis range rather than
            // one period.
            showDetailTable(barName,null,(Date) getView().getModel().getValue("skssqq"),
                    (Date) getView().getModel().getValue("skssqz"), (String) getView().getModel().getValue("period"),
                    combofield);
        }
    }


    /**
     * Same range checks as refreshBar, used before any drill-down so a detail form is never opened
     * for a range the chart would reject.
     */
    private Boolean getPassStatus(){
        //校验分析区间
        String period = (String) getView().getModel().getValue("period");
        Date startdate = (Date) getView().getModel().getValue("skssqq");
        Date enddate = (Date) getView().getModel().getValue("skssqz");
        // Empty dates fail without a message, unlike the checks in checkIsLegitimate.
        if (startdate == null || enddate == null) {
            return false;
        }
        Boolean isPass = this.checkIsLegitimate(period,startdate,enddate);
        if (!isPass) {
            return false;
        }
        return true;
    }

    /**
     * Opens the given list in a new main tab inside the "flexcontent" container, passing the
     * period type and the selected organization ids as strings.
     */
    private void showForm(String page) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(page);
        listShowParameter.setCustomParam("period",getView().getModel().getValue("period"));
        // Each multi-basedata row holds the organization under "fbasedataid"; with no organization
        // selected an empty list is passed, with no permission fallback as in openForm.
        DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) this.getModel().getValue(ORGFIELD);
        List<String> orgList = new ArrayList<>(16);
        dynamicObjects.stream().forEach(o -> {
            DynamicObject dynamicObject = o.getDynamicObject("fbasedataid");
            orgList.add(dynamicObject.getString("id"));
        });
        listShowParameter.setCustomParam("orgid", orgList);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.getOpenStyle().setTargetKey("flexcontent");
        this.getView().showForm(listShowParameter);
    }

    /**
     * Receives events from the custom line control used for multi-period ranges; the JSON
     * arguments are parsed before the event name is checked.
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        String args = e.getEventArgs();
        String eventName = e.getEventName();
        // Expected keys are taxName, taxDate, valueTotal and status, as written by the front end
        // from the maps built in setDatatoCustom.
        Map<String,String> argsMap = (Map<String,String>) SerializationUtils.fromJsonString(args, Map.class);
        if ("detail".equals(eventName)) {//点击自定义图表
            //校验分析区间
            Boolean isPass = getPassStatus();
            if (!isPass) {
                return;
            }
            if ("1".equals(getPageCache().get("notData"))) {
                this.getView().showMessage(ResManager.loadKDString("当前条件下暂无统计数据，不支持下钻，请重新设置筛选条件。",
                        "TaxKanbanPlugin_0", "taxc-tctsa-formplugin"));
                return;
            }
            String taxName = argsMap.get("taxName");
            String taxDate = argsMap.get("taxDate");
            String valueTotal = argsMap.get("valueTotal");
            // Status "1" is set in setDatatoCustom when a period has data whose total is under
            // 0.01 (ten-thousand units), and "0" when the period has no data at all.
            String status = argsMap.get("status");//1：有数据但金额过小
            // A zero total is not drilled into; the message depends on status, telling a too-small
            // amount apart from an empty period.
            if (new BigDecimal("0.00").compareTo(new BigDecimal(valueTotal)) == 0) {
                this.getView().showMessage("1".equals(status)?ResManager.loadKDString("当前所属期填报金额过小，暂不支持查看明细。",
                        "TaxKanbanPlugin_1", "taxc-tctsa-formplugin") : ResManager.loadKDString("当前分析区间下暂无统计数据。",
                        "TaxKanbanPlugin_2", "taxc-tctsa-formplugin"));
                return;
            }
            // Unlike the bar click, a point click passes its own period label, so the detail
            // covers that single period.
            showDetailTable(taxName,taxDate,null,null,(String) getView().getModel().getValue("period"),
                    (String) getView().getModel().getValue("combofield"));
        }
    }

    /**
     * Turns a clicked period label into a start and end date, or falls back to fenStart and fenEnd
     * when no label is given, then opens the detail dialog.
     */
    private void showDetailTable(String taxName, String taxDate,Date fenStart,Date fenEnd,String period,String combofield) {
        Date clickStartDate = null;
        Date clickEndDate = null;
        if (null != taxDate) {
            // A seven-character label with no Q or H is read as yyyy-MM and expands to that whole
            // month.
            if (taxDate.length() == 7 && !taxDate.contains("Q") && !taxDate.contains("H")){
                clickStartDate = DateUtils.getFirstDateOfMonth(DateUtils.stringToDate(taxDate,"yyyy-MM"));
                clickEndDate = DateUtils.getLastDateOfMonth(clickStartDate);
            } else if (taxDate.contains("Q")){
                String jidu = taxDate.substring(taxDate.length() - 1, taxDate.length());
                clickStartDate = DateUtils.getDateBySeasonal(DateUtils.stringToDate(taxDate,"yyyy"),jidu);
                clickEndDate = DateUtils.getLastDateOfSeason(clickStartDate);
            }else if (taxDate.contains("H")){
                String year = taxDate.substring(0, 4);
                String banNian = taxDate.substring(taxDate.length() - 1, taxDate.length());
                clickStartDate = DateUtils.stringToDate(year,"yyyy");
                //上半年取年初至半年末，下半年取半年初至年末
                if ("1".equals(banNian)){
                    clickStartDate = DateUtils.getFirstDateOfYear(clickStartDate);
                    clickEndDate = DateUtils.getLastDateOfHalfYear(clickStartDate);
                } else if ("2".equals(banNian)){
                    clickEndDate = DateUtils.getLastDateOfYear(clickStartDate);
                    clickStartDate = DateUtils.getFirstDateOfHalfYear(clickEndDate);
                }
            }else if (taxDate.length() == 4){
                String year = taxDate.substring(0, 4);
                clickStartDate = DateUtils.stringToDate(year,"yyyy");
                clickStartDate = DateUtils.getFirstDateOfYear(clickStartDate);
                clickEndDate = DateUtils.getLastDateOfYear(clickStartDate);
            }
        } else {
            // Used by histogram clicks, where the dates come from the form's analysis range.
            clickStartDate = fenStart;
            clickEndDate = fenEnd;
        }

        openForm(taxName,clickStartDate,clickEndDate,period,combofield);
    }

    /**
     * Opens the detail dialog as a 1200x660 modal child of this page, passing the clicked name,
     * date span, period type, grouping mode and organization ids.
     */
    private void openForm(String taxName,Date clickStartDate,Date clickEndDate,String flag,String combofield){
        FormShowParameter showParameter = new FormShowParameter();
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("660px");
        styleCss.setWidth("1200px");
        DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) this.getModel().getValue(ORGFIELD);
        List<Long> orgList = new ArrayList<>(16);
        // Alias kept because the lambda needs an effectively final variable while orgList may be
        // reassigned below.
        List<Long> finalOrgList = orgList;
        dynamicObjects.stream().forEach(o1 -> {
            DynamicObject dynamicObject = o1.getDynamicObject("fbasedataid");
            finalOrgList.add(dynamicObject.getLong("id"));
        });
        // 组织为空，默认有权限的主组织
        if(orgList.size() ==0){
            orgList = OrgServiceHelper.getOrgListHasPermission(this.getView());
        }
        // Keys here ("taxName", "clickStartDate", "clickEndDate", "flag", "combofield",
        // "orgfield") are what the detail form must read; renaming one breaks it.
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("taxName",taxName);
        customParams.put("clickStartDate", clickStartDate);
        customParams.put("clickEndDate", clickEndDate);
        customParams.put("flag", flag);
        customParams.put("combofield", combofield);
        customParams.put("orgfield", orgList);
        showParameter.setCustomParams(customParams);
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        showParameter.setCaption(ResManager.loadKDString("详情图表","TaxKanbanPlugin_3","taxc-tctsa-formplugin"));
        showParameter.setFormId(TCTSA_KANBAN_DETAILS);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * Writes the analysis range fields; outside a reset this fires propertyChanged and may redraw
     * the chart.
     */
    private void setFillPeriod(Date firstDateOfMonth, Date lastDateOfMonth) {
        //日历控件
        this.getView().getModel().setValue("skssqq",firstDateOfMonth);
        this.getView().getModel().setValue("skssqz",lastDateOfMonth);
    }

    /**
     * Gathers filters from the model and redraws; sxnameList holds the group keys to highlight,
     * and null means "no selection", which also rebuilds the entry rows in handlerTaxShow.
     */
    private void refreshBar(List<String> sxnameList,String key,Boolean isFirst) {
        String period = (String) getView().getModel().getValue("period");
        Date startdate = (Date) getView().getModel().getValue("skssqq");
        Date enddate = (Date) getView().getModel().getValue("skssqz");
        if (startdate == null || enddate == null) {
            return;
        }
        //校验日期是否合法
        Boolean isPass = this.checkIsLegitimate(period,startdate,enddate);
        if (!isPass) {
            return;
        }
        //是否为单期间
        Boolean isSingeDate = this.decideIsSingeDate(period,startdate,enddate);
        String combofield = (String) getView().getModel().getValue("combofield");
        //分组
        DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) this.getModel().getValue("names");
        List<String> nameList = new ArrayList<>(16);
        dynamicObjectCollection.stream().forEach(o -> {
            DynamicObject dynamicObject = o.getDynamicObject("fbasedataid");
            nameList.add((String) dynamicObject.get("number"));
        });
        //组织
        DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) this.getModel().getValue(ORGFIELD);
        List<Long> orgList = new ArrayList<>(16);
        // Alias for the lambda, as in openForm, since orgList is reassigned by the fallback below.
        List<Long> finalOrgList = orgList;
        dynamicObjects.stream().forEach(o -> {
            DynamicObject dynamicObject = o.getDynamicObject("fbasedataid");
            finalOrgList.add(dynamicObject.getLong("id"));
        });
        // 组织为空，默认有权限的主组织
        if(orgList.size() ==0){
            orgList = OrgServiceHelper.getOrgListHasPermission(this.getView());
        }
        // The single-period flag picks the histogram over the custom line control.
        handlerTaxShow(period,startdate,enddate,combofield,sxnameList,nameList,orgList,isSingeDate);
    }

    /**
     * 校验日期合法性
     * @param period
     * @param startdate
     * @param enddate
     * @return
     */
    private Boolean checkIsLegitimate(String period, Date startdate, Date enddate) {
        //判断日期传参是否合法
        Boolean isPass = validateDate(startdate, enddate);
        // Checks run in order and stop at the first failure, so only one notification appears per
        // call.
        if (!isPass) {
            this.getView().showErrorNotification(ResManager.loadKDString("分析区间起不能大于分析区间止，请重新选择。",
                    "TaxKanbanPlugin_4","taxc-tctsa-formplugin"));
            return false;
        }
        // The day-of-month and time-zone logging sits beside the day check, since a time-zone
        // shift could move a chosen month start onto a different day.
        int day = DateUtils.getDayOfDate(startdate);
        logger.info("日日日: " + day);
        logger.info("时间: " + startdate);
        logger.info("时间格式化: " + DateUtils.format(startdate));
        logger.info("时区: " + System.getProperty("user.timezone"));
        // The end date is accepted only when its day equals the last day of its own month, e.g. a
        // date on day 30 passes in a 30-day month but fails in a 31-day one.
        Date lastDate = DateUtils.getLastDateOfMonth(enddate);
        int endDay = DateUtils.getDayOfDate(enddate);
        int lastDay = DateUtils.getDayOfDate(lastDate);
        if (day != 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("分析区间起只能为选择当前月的月初，请重新选择。",
                    "TaxKanbanPlugin_5","taxc-tctsa-formplugin"));
            return false;
        }
        if (endDay != lastDay) {
            this.getView().showErrorNotification(ResManager.loadKDString("分析区间止只能为选择当前月的月末，请重新选择。",
                    "TaxKanbanPlugin_6","taxc-tctsa-formplugin"));
            return false;
        }
        //区间内需有完整的填报所属期
        List<Map<String, Date>> periodList = TctsaUtils.getCalDate(period, startdate, enddate);
        if (periodList.size()<=0) {
            this.getView().showErrorNotification(ResManager.loadKDString("该分析区间内没有完整的填报所属期，请重新选择。",
                    "TaxKanbanPlugin_7","taxc-tctsa-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * Recomputes the period list from getCalDate; a count of exactly one means a single period.
     */
    private Boolean decideIsSingeDate(String period, Date startdate, Date enddate) {
        //区间内只有一个所属期时为单期间
        List<Map<String, Date>> periodList = TctsaUtils.getCalDate(period, startdate, enddate);
        if (periodList.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * 生成图表
     * @param period
     * @param startdate
     * @param enddate
     * @param combofield
     * @param sxnameList
     * @param nameList
     * @param orgList
     * @param isSingerDate
     * @return
     */
    private Boolean handlerTaxShow(String period, Date startdate, Date enddate, String combofield, List<String> sxnameList,
                                   List<String> nameList, List<Long> orgList, Boolean isSingerDate) {
        // Collects one map per group for the custom line control; filled in the loop below.
        List objList = new ArrayList();
        // Bounds are widened to whole months on both ends; the records' own skssqq and skssqz must
        // fall inside them.
        QFilter qfilter = new QFilter("fillperiod", "=", period);
        qfilter.and(new QFilter("skssqq", ">=", DateUtils.getFirstDateOfMonth(startdate)));
        qfilter.and(new QFilter("skssqz", "<=", DateUtils.getLastDateOfMonth2(enddate)));
        // The name filter applies only when names are selected; otherwise every name matching the
        // other conditions is loaded.
        if (nameList.size()>0) {
            qfilter.and(new QFilter("number", "in", nameList));
        }
        // When no organization ids are available (the permission fallback also empty), nothing is
        // loaded and only a message is shown, leaving the chart and "notData" as they were.
        if (orgList.size() > 0) {
            qfilter.and(new QFilter("org", "in", orgList));
            //获取统计数据
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(TCTSA_FIXED_FILLING_QUERY,
                    "fillperiod,number,name,amount,skssqq,skssqz,org", qfilter.toArray());
            // An empty load clears both chart kinds and the entry rows so no stale data stays
            // visible.
            if (dynamicObjects != null && dynamicObjects.length == 0) {
                this.getView().showMessage(ResManager.loadKDString("在当前的筛选条件下，系统暂无统计数据，请返回界面重新筛选。",
                        "TaxKanbanPlugin_8","taxc-tctsa-formplugin"));
                // Read by click and customEvent to refuse drill-down on an empty result.
                getPageCache().put("notData","1");
                getMainChart().clearData();
                ((CustomControl) this.getControl(CUSTOM_CONTROL)).release();
                this.getModel().deleteEntryData(ENTRYENTITY);
                return false;
            }
            // Reset on every non-empty load so drill-down is allowed again.
            getPageCache().put("notData","0");
            Map<String, List<DynamicObject>> typeGroups = new HashMap<>();
            //按名称分组
            if (dynamicObjects != null) {
                // Mode "1" groups by the record's localized name; any other mode groups by the
                // organization id string.
                if ("1".equals(combofield)) {//事项分组
                    for (DynamicObject dynamicObject: dynamicObjects) {
                        try {
                            // Records with a blank name are left out of every group, so they add
                            // to no total.
                            String str = dynamicObject.getLocaleString("name").getLocaleValue();
                            if (!StringUtils.isEmpty(str)) {
                                if (typeGroups.containsKey(str)) {
                                    List<DynamicObject> oldlist = typeGroups.get(str);
                                    oldlist.add(dynamicObject);
                                    typeGroups.put(str,oldlist);
                                } else {
                                    List<DynamicObject> dynlist = new ArrayList<>();
                                    dynlist.add(dynamicObject);
                                    typeGroups.put(str,dynlist);
                                }
                            }
                        } catch (Exception e){
                            // A record whose name cannot be read is logged and skipped instead of
                            // stopping the whole chart.
                            logger.info("TaxKanbanPlugin-error=" + dynamicObject);
                        }
                    }
                } else {//组织分组
                    typeGroups = Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(s -> s.getString("org")));
                }
            }
            //每组数据放入Json数组  HashMap<String,Object>
            List<String> sxNames = new ArrayList<>(16);//事项名字显示
            // sxNames, oldNames and jeList are filled in the same loop, so index i refers to the
            // same group in all three; the histogram relies on this alignment.
            List<String> oldNames = new ArrayList<>(16);//事项名字转化
            List<BigDecimal> jeList = new ArrayList<>(16);//同一事项依照期间金额求和
            if (null != typeGroups) {
                Iterator<Map.Entry<String, List<DynamicObject>>> it = typeGroups.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String,List<DynamicObject>> entry = it.next();
                    // Highlighted groups get an opaque orange line, others translucent blue; group
                    // order follows map iteration, with no sorting applied.
                    objList.add(setDatatoCustom(entry.getValue(),
                            sxnameList != null && sxnameList.contains(entry.getKey()) ?
                                    "rgba(255,169,64,1)": "rgba(64,169,255,0.4)" ,entry.getKey(),combofield,period,startdate,
                            enddate));
                    // In organization mode the label is the organization name fetched by id; only
                    // "name" is used from the returned map.
                    sxNames.add("1".equals(combofield)?entry.getKey():TctsaUtils.getInfoByOrgIdFromErp(entry.getKey(),
                            (new String[]{"number", "name", "uniformsocialcreditcode", "frepresentative", "registeredcapital", "establishmentdate", "bankaccount", "depositbank"})).get("name"));
                    oldNames.add(entry.getKey());
                    // Bar value: the group's total across all periods, in ten-thousands.
                    jeList.add(getTotal(entry.getValue()));
                }
            }
            HistogramChart customchart = getMainChart();
            //单期间时显示普通图形，否则显示自定义图形
            if (isSingerDate) {
                customchart.clearData();
                this.getView().setVisible(Boolean.TRUE, HISTOGRAMCHARTAP,"flexpanelap5");
                this.getView().setVisible(Boolean.FALSE, CUSTOM_CONTROL,"flexpanelap2");
                // Caches display name to organization id so a bar click can recover the id;
                // organizations sharing a display name share one key, and the later one wins.
                if ("2".equals(combofield)){
                    int i = 0;
                    for (String orgid: oldNames) {
                        getPageCache().put(sxNames.get(i),orgid);
                        i++;
                    }
                }
                showCustomChart(customchart, sxNames, oldNames , jeList, "#40A9FF",sxnameList,combofield);
            } else {
                // Several periods: the histogram is cleared and hidden and the custom control
                // shows one line per group.
                customchart.clearData();
                this.getView().setVisible(Boolean.FALSE, HISTOGRAMCHARTAP,"flexpanelap5");
                this.getView().setVisible(Boolean.TRUE, CUSTOM_CONTROL,"flexpanelap2");
                // Releasing before setData drops any earlier data the control held.
                CustomControl control = (CustomControl) this.getControl(CUSTOM_CONTROL);
                control.release();
                Map<String,Object> map =new HashMap(16);
                map.put("data", objList);
                control.setData(map);
            }
            // Only a full refresh (no highlighted selection) relabels the picker and rebuilds its
            // rows; a selection redraw keeps the rows so the selection is not wiped.
            if (sxnameList==null) {
                Label name = (Label) this.getControl("labelap1");
                name.setText("1".equals(combofield)?ResManager.loadKDString("事项选择",
                        "TaxKanbanPlugin_9","taxc-tctsa-formplugin"):ResManager.loadKDString("组织选择",
                        "TaxKanbanPlugin_10","taxc-tctsa-formplugin"));
                if (typeGroups != null) {
                    //分组信息赋值于entryentity
                    loadSxName(typeGroups.keySet(),combofield);
                }
            }
            return true;
        } else {
            // Reached only when the organization list is empty, as described at the query filter.
            this.getView().showMessage(ResManager.loadKDString("在当前的筛选条件下，系统暂无统计数据，请返回界面重新筛选。",
                    "TaxKanbanPlugin_8","taxc-tctsa-formplugin"));
            return false;
        }
    }

    /**
     * Sums "amount" over the records through BigDecimalUtil.addObject, then converts to
     * ten-thousands.
     */
    private BigDecimal getTotal(List<DynamicObject> dynamicObjects) {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject dynamicObject: dynamicObjects) {
            //组装关键数据
            total = BigDecimalUtil.addObject(total,dynamicObject.getBigDecimal("amount"));
        }
        // Dividing by 10000 always terminates, so the exact divide does not throw; e.g. 1234567
        // becomes 123.4567 and rounds half up to 123.46.
        return total.divide(new BigDecimal(10000)).setScale(2,BigDecimal.ROUND_HALF_UP);
    }

    private HistogramChart getMainChart() {
        return this.getView().getControl(HISTOGRAMCHARTAP);
    }

    /**
     * Draws a single-series bar chart: categories on the x axis, amounts on the value axis, and
     * bars coloured by highlight state.
     */
    private void showCustomChart(HistogramChart customchart, List<String> keys, List<String> oldNames,
                                 List<BigDecimal> values, String color, List<String> sxnameList,String combofield) {

        // The value axis is created as the y axis (isX false), with dotted light-grey split lines.
        Axis xAxis =  createValueAxis(customchart,"",false);
        Map<String,Object> splitLine = new HashMap<>();
        Map<String,Object> lineStyle = new HashMap<>();
        lineStyle.put("type","dotted");
        lineStyle.put("color","#E2E2E2");
        splitLine.put("lineStyle",lineStyle);
        xAxis.setPropValue("splitLine",splitLine);

        // Category labels are the display names; oldNames is passed separately because
        // highlighting compares raw keys.
        createCategoryAxis(customchart,"",keys,true);
        // 创建一个柱状序列
        createHistogramSeries(customchart,ResManager.loadKDString("金额 (万元)","TaxKanbanPlugin_14","taxc-tctsa-formplugin"),values.toArray(new Number[0]),color,oldNames,sxnameList);
        customchart.setMargin(Position.right,"50px");
        customchart.setLegendAlign(XAlign.right,YAlign.top);
        customchart.setLegendVertical(true);
        customchart.setLegendPropValue("padding", new Integer[]{0, 30, 0, 23});
        customchart.setMargin(Position.top,"30px");
        // 设置图表的标题
        customchart.setName(new LocaleString(ResManager.loadKDString("金额 (万元)","TaxKanbanPlugin_14","taxc-tctsa-formplugin")));
        Map<String, Object> textStyle = Maps.newHashMap();
        textStyle.put("fontSize", 12);
        textStyle.put("fontWeight", 450);
        customchart.setTitlePropValue("textStyle", textStyle);
        // 更新当前对象的数据
        customchart.refresh();
    }

    /**
     * Adds one bar per group, reading values[i] in step with oldsxnameList; both come from the
     * same loop in handlerTaxShow, so lengths match.
     */
    private void createHistogramSeries(HistogramChart histogramChart,
                                       String name, Number[] values, String color,List<String> oldsxnameList,List<String> sxnameList) {
        BarSeries histogramSeries = histogramChart.createSeries(name);
        histogramSeries.setStack("stack");
        histogramSeries.setBarWidth("25px");
        //单个序列设置数据标签
        Map<String, Object> dataLabels = Maps.newHashMap();
        dataLabels.put("format", "{point.y:.1f}");
        histogramSeries.setPropValue("dataLabels", dataLabels);
        // 设置每一次渲染动画的时长
        histogramSeries.setAnimationDuration(2000);
        kd.bos.form.chart.Label label = new kd.bos.form.chart.Label();
        label.setPosition(Position.insideRight);
        label.setShow(false);
        histogramSeries.setLabel(label);
        // Bars whose raw key is in sxnameList are orange; all bars are blue when there is no
        // selection.
        int i = 0;
        for (String sxname: oldsxnameList) {
            if (sxnameList!=null && sxnameList.contains(sxname)){
                histogramSeries.addData("",values[i],"#FFA940");
            }else{
                histogramSeries.addData("",values[i],"#40A9FF");
            }
            i++;
        }
    }

    // 创建类目轴
    private Axis createCategoryAxis(HistogramChart histogramChart, String name, List<String> demensions,boolean isX) {
        // Builds a category axis showing every label (interval 0), rotated 20 degrees, without
        // tick marks.
        Axis axis = null;
        if (isX) {
            axis = histogramChart.createXAxis(name, AxisType.category);
        } else {
            axis = histogramChart.createYAxis(name, AxisType.category);
        }
        axis.setCategorys(demensions);
        Map<String,Object> axisTick =new HashMap<>();
        axisTick.put("show",Boolean.FALSE);
        axis.setPropValue("axisTick",axisTick);
        Map<String,Object> axisLabel =new HashMap<>();
        axisLabel.put("show",Boolean.TRUE);
        axisLabel.put("interval", 0);
        axisLabel.put("rotate", 20);
        axis.setPropValue("axisTick",axisTick);
        axis.setPropValue("axisLabel",axisLabel);

        Map<String,Object> splitLine = new HashMap<>();
        Map<String,Object> lineStyle = new HashMap<>();
        lineStyle.put("color","#E2E2E2");
        splitLine.put("lineStyle",lineStyle);
        axis.setPropValue("splitLine",splitLine);
        // Tooltips are enabled here, so any chart with a category axis shows them.
        histogramChart.setShowTooltip(true);
        return axis;
    }

    // 创建值轴
    private Axis createValueAxis(HistogramChart histogramChart, String name,boolean isX) {
        // Builds a value axis on x or y with tick marks hidden.
        Axis axis = null;
        if (isX) {
            axis = histogramChart.createXAxis(name, AxisType.value);
        } else {
            axis = histogramChart.createYAxis(name, AxisType.value);
        }
        Map<String,Object> axisTick =new HashMap<>();
        axisTick.put("interval",0);
        axisTick.put("show",Boolean.FALSE);
        axis.setPropValue("axisTick",axisTick);
        return axis;
    }

    // 显示事项分组情况
    private void loadSxName(Set<String> nameSet,String combofield) {
        // Existing rows are removed first so the entry always matches the latest group keys
        // exactly.
        this.getModel().deleteEntryData(ENTRYENTITY);
        CardEntry cardEntry = this.getControl(ENTRYENTITY);
        if (CollectionUtils.isNotEmpty(nameSet)) {//不为空的时候添加数据
            for (String name: nameSet) {
                // One row per group key; each row shows only the field for the current grouping
                // mode.
                int row = this.getModel().createNewEntryRow(ENTRYENTITY);
                if ("1".equals(combofield)) {
                    this.getModel().setValue("sxname",name,row);
                    cardEntry.setChildVisible(true,row, new String[]{"sxname"});
                    cardEntry.setChildVisible(false,row, new String[]{"orgid"});
                } else {
                    // The organization id string is written into the orgid field; selectRowsChange
                    // later reads it back as a data object and takes its id.
                    this.getModel().setValue("orgid",name,row);
                    cardEntry.setChildVisible(false,row, new String[]{"sxname"});
                    cardEntry.setChildVisible(true,row, new String[]{"orgid"});
                }
            }
        }
    }

    /**
     * Builds one line for the custom control: ordered period labels on x and amounts in
     * ten-thousands, with every period of the range present and 0.00 where no data exists.
     */
    private HashMap setDatatoCustom(List<DynamicObject> sxDynamicObjects, String color, String sxname,
                                    String combofield,String period,Date startdate,Date enddate) {
        //每组数据放入Json数组  HashMap<String,Object>
        HashMap<String, Object> sbData = new HashMap<>();
        HashMap<String, String> colorData = new HashMap<>();
        colorData.put("color",color);
        List<String> skssqqList = new ArrayList<>(16);
        BigDecimal totalAmount = BigDecimal.ZERO;
        List<BigDecimal> bigDecimalList = new ArrayList<>(16);
        // Records are grouped by the string form of skssqq, whose first four characters are read
        // as the year and characters five to seven as the month.
        Map<String, List<DynamicObject>> groups = sxDynamicObjects.stream().collect(Collectors.groupingBy(s -> s.getString("skssqq")));
        List<String> list = new ArrayList<>(16);
        // Keys are copied to a list and sorted ascending as strings, which orders them
        // chronologically because the year comes first.
        Iterator<String> it = groups.keySet().iterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        //然后通过比较器来实现排序
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                //正序(倒序只需反过来即可)
                return o1.compareTo(o2);
            }
        });
        // Label = year plus a period suffix from DatePeriodMappingEnum; period "4" uses the bare
        // year.
        for (String skssqq:list){
            skssqqList.add(skssqq.substring(0,4) +
                    ("4".equals(period) ? "" : DatePeriodMappingEnum.getShowYueByYue(period, skssqq.substring(5, 7))));
            totalAmount = groups.get(skssqq).stream().map(s -> s.getBigDecimal("amount")).reduce(BigDecimal.ZERO,
                    BigDecimal::add);
            // Each period's sum is converted to ten-thousands and rounded as in getTotal, keeping
            // skssqqList and bigDecimalList aligned by index.
            bigDecimalList.add(totalAmount.divide(new BigDecimal(10000)).setScale(2,BigDecimal.ROUND_HALF_UP));
            totalAmount = BigDecimal.ZERO;
        }
        //判断xList中period具体值是否在skssqqList中，若不在则补0
        //获取全部日期范围内的日期集合
        List<PresetData> oldpresetDataSqList = new ArrayList<>(16);
        List<String> newSqList = new ArrayList<>(16);
        List<BigDecimal> presetDecimalList = new ArrayList<>(16);
        List<String> statusList = new ArrayList<>(16);
        BigDecimal morenValue = new BigDecimal("0.00");
        // Builds the full period axis from getCalDate, each entry starting at 0.00 with status
        // "0", so empty periods still appear as zero points.
        List<Map<String, Date>> periodList = TctsaUtils.getCalDate(period, startdate, enddate);
        for (Map<String, Date> map : periodList) {
            oldpresetDataSqList.add(new PresetData(period,(DateUtils.formatMonth(map.get("startdate")) + "").substring(0, 4) +
                    ("4".equals(period) ? "" : DatePeriodMappingEnum.getShowYueByYue(period, (DateUtils.formatMonth(map.get("startdate")) + "").substring(5, 7)) + ""), morenValue, "0"));
        }
        //替换默认值
        int j = 0;
        // Any preset whose label equals a data label takes that amount; labels built from the same
        // rules must match exactly or the data is dropped.
        for (String skssqq: skssqqList) {
            Iterator<PresetData> its = oldpresetDataSqList.iterator();
            while (its.hasNext()) {
                PresetData presetDataSq = its.next();
                if (presetDataSq.getRangeSq().equals(skssqq)){
                    presetDataSq.setAmount(bigDecimalList.get(j));
                    // Amounts below 0.01 after rounding, including zero and negatives, get status
                    // "1", which customEvent reports as too small to drill into.
                    if (bigDecimalList.get(j).compareTo(new BigDecimal("0.01"))<0) {
                        presetDataSq.setIsExist("1");
                    }
                }
            }
            j++;
        }
        // Flattens the presets into parallel lists for the x axis, values and status, in
        // getCalDate order.
        for (PresetData oldpresetData:oldpresetDataSqList) {
            newSqList.add(oldpresetData.getRangeSq());
            presetDecimalList.add(oldpresetData.getAmount());
            statusList.add(oldpresetData.getIsExist());
        }
        //按组织分组时将组织id转换为组织名称
        String orgid = null;
        // In organization mode the displayed name becomes the organization name, while nameId
        // keeps the id.
        if ("2".equals(combofield)) {
            orgid = sxname;
            Map<String, String> map = TctsaUtils.getInfoByOrgIdFromErp(sxname,
                    (new String[]{"number", "name", "uniformsocialcreditcode", "frepresentative", "registeredcapital",
                            "establishmentdate", "bankaccount", "depositbank"}));
            sxname = map.get("name");
        }
        // Field names here are read by the front-end control, so renaming a key breaks the chart.
        sbData.put("name",sxname);
        sbData.put("nameId","1".equals(combofield)?sxname : orgid);
        sbData.put("nameX", PeriodEnum.getShowNameByPeriod(period));
        sbData.put("nameY", ResManager.loadKDString("金额 (万元)","TaxKanbanPlugin_14","taxc-tctsa-formplugin"));
        sbData.put("type","line");
        sbData.put("xAxis",newSqList);
        sbData.put("data",presetDecimalList);
        sbData.put("status",statusList);
        sbData.put("itemStyle",colorData);
        return sbData;
    }

    /**
     * Redraws when any filter field changes, unless a reset is under way or either date is empty.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Set by the refresh toolbar item while it resets fields, so the reset redraws only once.
        if (getPageCache().get("refresh") != null && "1".equals(getPageCache().get("refresh"))) {
            return;
        }
        if (getView().getModel().getValue("skssqq") == null ||  getView().getModel().getValue("skssqz") == null) {
            return;
        }
        String name = e.getProperty().getName();
        //周期为1时，分析区间跨度不能超过两年
        if ("1".equals(getView().getModel().getValue("period"))) {
            // For period type "1" the end date may be at most two years after the start; a
            // violation shows an error and skips the redraw.
            if ("skssqq".equals(name) || "skssqz".equals(name) || "period".equals(name)) {
                Date startDate = (Date) getView().getModel().getValue("skssqq");
                Date endDate = (Date) getView().getModel().getValue("skssqz");
                if (null != startDate) {
                    Date twoYearLater = DateUtils.addYear(startDate, 2);
                    // validateDate(end, start + 2 years) is true when end is not after that limit;
                    // null dates pass.
                    boolean result = validateDate(endDate,twoYearLater);
                    if (!result) {
                        this.getView().showErrorNotification(ResManager.loadKDString("当前周期只支持查询两年内的数据，请重新选择。",
                                "TaxKanbanPlugin_15","taxc-tctsa-formplugin"));
                        return;
                    }
                }
            }
        }
        // Only filter fields trigger a redraw; entry fields written by loadSxName are not in this
        // list, so rebuilding rows does not cause another refresh.
        if ("period".equals(name) || "skssqq".equals(name) ||"skssqz".equals(name)
                || "combofield".equals(name) || ORGFIELD.equals(name) || "names".equals(name)) {
            //筛选条件变化时刷新图表
            refreshBar(null,null,true);
        }
    }

    /**
     * Redraws with the selected entry rows highlighted; the entry rows themselves are left
     * unchanged.
     */
    @Override
    public void selectRowsChange(SelectRowsEvent evt) {
        //校验分析区间
        Boolean isPass = getPassStatus();
        if (!isPass) {
            return;
        }
        // getNewRows gives the full current selection, so the highlight set is rebuilt from
        // scratch each time.
        List<Integer> rows = evt.getNewRows();//当前选中行
        List<String> selectSxNameList = new ArrayList<>();
        String combofield = (String) getView().getModel().getValue("combofield");
        if (CollectionUtils.isNotEmpty(rows)) {
            for (Integer row:rows) {
                // In item mode the key is the name text; in organization mode it is the id of the
                // row's organization, matching the raw group keys used for highlighting.
                String sxname = "1".equals(combofield)?(String)this.getModel().getValue("sxname",row):
                        ((DynamicObject) this.getView().getModel().getValue("orgid", row)).getString("id");
                selectSxNameList.add(sxname);
            }
        }
        // An empty selection passes null, which makes handlerTaxShow also rebuild the entry rows
        // as on a full refresh.
        refreshBar(selectSxNameList.size()>0?selectSxNameList:null,null,true);
    }

    /**
     * 校验两个日期的大小关系
     *
     * @param start 日期1
     * @param end   日期2
     * @return 日期1是否不晚于日期2
     */
    private boolean validateDate(Date start, Date end) {
        // Equal dates count as valid; only start strictly after end fails.
        if (null != start && null != end) {
            return !start.after(end);
        }
        // A missing date is treated as valid, leaving null checks to the callers.
        return true;
    }

    /**
     * Adds an id filter so the organization picker lists only ids from
     * OrgServiceHelper.getOrgListHasPermissionAll.
     */
    public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent event) {
        // 控制组织显示范围
        ListShowParameter formShowParameter = (ListShowParameter)event.getFormShowParameter();
        List<Long> orgIds = OrgServiceHelper.getOrgListHasPermissionAll();
        QFilter orgIdsFilter = new QFilter("id", "in", orgIds);
        formShowParameter.getListFilterParameter().getQFilters().add(orgIdsFilter);
    }

}
