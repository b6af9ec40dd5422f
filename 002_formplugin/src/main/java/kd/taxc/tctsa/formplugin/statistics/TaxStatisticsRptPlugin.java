/*
 * Drives a tax statistics report form and its filter panel, and opens the source declaration when
 * a row's hyperlink is clicked. initDefaultQueryParam seeds the filter with dates, tax types and
 * org from the page's custom parameters; beforeQuery then rebuilds the real filter items and moves
 * the selected dimension's column to the front. Two page-cache flags are shared across methods.
 * "initsearch" is set to "true" on launch with "ids", switched to "false" by setInitQueryFilter,
 * and read by verifyQuery. "isChangeDimension" is set by propertyChanged, sent once as a filter
 * item, then removed. Row clicks load the declaration and route by its type to one of several
 * read-only declare pages.
 */
package kd.taxc.tctsa.formplugin.statistics;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.tree.TreeFilterParameter;
import kd.taxc.tctsa.business.statistics.TaxStatisticsRptHelper;
import kd.taxc.tctsa.common.entity.DeclareRequestModel;
import kd.taxc.tctsa.common.enums.TaxStatisticColEnum;
import kd.taxc.tctsa.common.enums.TaxStatisticDimensionEnum;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.tctsa.common.json.JsonUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.StringUtil;

public class TaxStatisticsRptPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {
    private static final String ORGID_KEY = "orgid";
    private static final String ORGNAME_KEY = "orgname";
    private static final String REPORTFILTERAP = "reportfilterap";
    private static final String TCRET_QUERY_REPORT = "tcret_query_report";
    private static final String TCRET_DECLARE_MAIN = "tcret_declare_main";

    @Override
    public void registerListener(EventObject e) {
        // Attaches F7 filters to the org, manageareas and bizsegment fields and makes this plugin
        // the hyperlink handler for the report grid, so every handler below depends on these
        // registrations.
        BasedataEdit org = this.getView().getControl("org");
        org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);
        ReportList reportlist = this.getView().getControl("reportlistap");
        reportlist.addHyperClickListener(this);
        BasedataEdit manageareasBaseData = (BasedataEdit) this.getControl("manageareas");
        manageareasBaseData.addBeforeF7SelectListener(this::beforeManageareasSelect);
        MulBasedataEdit bizsegment = (MulBasedataEdit) this.getControl("bizsegment");
        bizsegment.addBeforeF7SelectListener(this::beforeBizSegmentSelect);
    }

    @Override
    public void afterCreateNewData(EventObject e) {

    }

    /**
     * After the reset operation the range becomes the first day of the current year to now,
     * whereas the initial default end is computed by getLastDateOfMonth2.
     */
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("reset".equals(afterDoOperationEventArgs.getOperateKey())) {
            this.getModel().setValue("startdate", DateUtils.getFirstDateOfYear(new Date()));
            this.getModel().setValue("enddate", new Date());
        }
    }

    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Launching with "ids" flags the page cache so that the next filter build adds the org and
        // id filters, and it starts a search at once.
        if (customParams.containsKey("ids")) {
            this.getPageCache().put("initsearch", "true");
            ReportFilter reportFilter = this.getView().getControl(REPORTFILTERAP);
            reportFilter.search();
        }
        Long orgId = null;
        // The org parameter is read through toString, so it may arrive as a number or a numeric
        // string; any other text makes parseLong throw.
        if (customParams.get("org") != null) {
            orgId = Long.parseLong(customParams.get("org").toString());
        }
        String skssqq = (String) customParams.get("skssqq");
        String skssqz = (String) customParams.get("skssqz");
        List<FilterItemInfo> infos = queryParam.getFilter().getFilterItems();
        FilterItemInfo timeStart = new FilterItemInfo();
        timeStart.setPropName("startdate");
        // A period start passed as skssqq wins; otherwise the range starts on the first day of the
        // current year.
        timeStart.setValue(skssqq != null ? DateUtils.stringToDate(skssqq) : DateUtils.getFirstDateOfYear(new Date()));
        infos.add(timeStart);
        FilterItemInfo timeEnd = new FilterItemInfo();
        timeEnd.setPropName("enddate");
        timeEnd.setValue(skssqz != null ? DateUtils.stringToDate(skssqz) : DateUtils.getLastDateOfMonth2(new Date()));
        infos.add(timeEnd);
        List<Object> typeList = new ArrayList<>();
        // taxtype arrives as a JSON array string; an absent or empty array adds no taxtype filter
        // item.
        if (null != customParams.get("taxtype")) {
            typeList = SerializationUtils.fromJsonString(customParams.get("taxtype").toString(), List.class);
        }
        if (typeList.size() != 0) {
            FilterItemInfo taxtype = new FilterItemInfo();
            taxtype.setPropName("taxtype");
            taxtype.setValue(typeList);
            infos.add(taxtype);
        }
        if (orgId != null) {
            FilterItemInfo org = new FilterItemInfo();
            org.setPropName("org");
            org.setValue(orgId);
            infos.add(org);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // The row carries both sbbid and sbbno, and a non-empty sbbno takes precedence. The billno
        // query returns a flat row with org aliased as orgid and orgname, while the id load
        // returns the full object with a nested org; the default branch below picks its accessors
        // to match.
        String id = hyperLinkClickEvent.getRowData().getString("sbbid");
        String sbbnocol = hyperLinkClickEvent.getRowData().getString("sbbno");
        DynamicObject declareInfo = null;
        if (StringUtil.isNotEmpty(sbbnocol)) {
            declareInfo = QueryServiceHelper.queryOne("tcvat_nsrxx", "id,templateid,declaredate,billno,taxauthority,type,org.id as orgid,org.name as orgname," +
                            "skssqq,skssqz,taxlimit,tcrettype,apanage,modifytime,billstatus,declarestatus,datatype",
                    new QFilter[]{new QFilter("billno", "=", sbbnocol)});
        } else {
            declareInfo = BusinessDataServiceHelper.loadSingle(Long.valueOf(Long.parseLong(id)), "tcvat_nsrxx");
        }
        String type = declareInfo.getString("type");
        // For the zzsyjskb type the user sees an error notice and no page opens.
        if ("zzsyjskb".equals(type)) {
            this.getView().showErrorNotification(ResManager.loadKDString("暂时不支持此超链接跳转", "TaxStatisticsRptPlugin_3", "taxc-tctsa-formplugin", new Object[0]));
            return;
        }
        if ("ccxws".equals(type)) {
            // For ccxws the declare main record is looked up by the same billno, and its sbbid
            // then loads the report record that supplies the org and statuses.
            DynamicObject declareMain = QueryServiceHelper.queryOne(TCRET_DECLARE_MAIN, "id,declaredate,billno,taxauthority,sbbid", new QFilter[]{new QFilter("billno", "=", sbbnocol)});
            DynamicObject queryReport = BusinessDataServiceHelper.loadSingle(declareMain.getLong("sbbid"), TCRET_QUERY_REPORT);
            FormShowParameter param = new FormShowParameter();
            Map<String, Object> customParams = new HashMap(4);
            customParams.put(ORGID_KEY, queryReport.getDynamicObject("org").getString("id"));
            customParams.put(ORGNAME_KEY, queryReport.getDynamicObject("org").getString("name"));
            customParams.put("declaredate", declareMain.getDate("declaredate"));
            customParams.put("billno", declareMain.get("billno"));
            customParams.put("taxauthority", declareMain.getLong("taxauthority"));
            customParams.put("maindataid", declareMain.getLong("id"));
            customParams.put("type", "ccxws");
            customParams.put("templatetype", "ccxws");
            // Both period bounds, skssqq and skssqz, are the declaration date formatted as
            // yyyy-MM-dd.
            String startDate = DateUtils.format(declareMain.getDate("declaredate"), "yyyy-MM-dd");
            customParams.put("skssqq", startDate);
            customParams.put("skssqz", DateUtils.format(declareMain.getDate("declaredate"), "yyyy-MM-dd"));
            customParams.put("readonly", Boolean.TRUE);
            customParams.put("from", "history");
            customParams.put("modifytime", queryReport.getDate("modifytime"));
            String billstatus = queryReport.getString("billstatus");
            String declarestatus = queryReport.getString("declarestatus");
            String dataType = queryReport.getString("datatype");
            customParams.put("datatype", dataType);
            customParams.put("sbbid", queryReport.getString("id"));
            TaxStatisticsRptHelper.showDeclarePageCCXWS("ccxws", param, customParams, billstatus, declarestatus, dataType, queryReport, this.getView());
        } else if ("szys_a".equals(type)) {
            // For szys_a the declare query record is loaded with the same id as the row's
            // declaration, and its fields fill both the custom parameters and a
            // DeclareRequestModel.
            DynamicObject queryReport = BusinessDataServiceHelper.loadSingle(declareInfo.getLong("id"), "tcwat_declare_query");
            Map<String, Object> customParams = new HashMap<>(16);
            customParams.put("sbbid", queryReport.getString("id"));
            customParams.put(ORGID_KEY, queryReport.getDynamicObject("org").getString("id"));
            customParams.put(ORGNAME_KEY, queryReport.getDynamicObject("org").getString("name"));
            customParams.put("declaredate", declareInfo.getDate("declaredate"));
            customParams.put("billno", declareInfo.get("billno"));
            customParams.put("billstatus", queryReport.get("billstatus"));
            customParams.put("taxauthority", declareInfo.get("taxauthority"));
            customParams.put("maindataid", declareInfo.getLong("id"));
            customParams.put("type", queryReport.get("type"));
            customParams.put("templateid", queryReport.get("templateid"));
            customParams.put("templatetype", queryReport.get("type"));
            customParams.put("skssqq", DateUtils.format(queryReport.getDate("skssqq"), "yyyy-MM-dd"));
            customParams.put("skssqz", DateUtils.format(queryReport.getDate("skssqz"), "yyyy-MM-dd"));
            customParams.put("datatype", queryReport.getString("datatype"));
            DeclareRequestModel requestModel = new DeclareRequestModel();
            // ORGID_KEY was stored from getString just above, so the String cast holds and
            // parseLong turns it back into the numeric org id.
            requestModel.setOrgId(Long.parseLong((String) customParams.get(ORGID_KEY)));
            requestModel.setTemplateType(queryReport.getString("type"));
            requestModel.setTemplateId(queryReport.getLong("templateid"));
            requestModel.setId(queryReport.getLong("id"));
            requestModel.setSkssqq(DateUtils.format(queryReport.getDate("skssqq")));
            requestModel.setSkssqz(DateUtils.format(queryReport.getDate("skssqz")));
            //点击申报明细中得超链，都是查看信息得时候
            requestModel.setOperation("read");
            requestModel.setRefresh(false);
            // declaremonth reuses the already formatted skssqq string, and maindataid is passed as
            // text.
            requestModel.addBusinessValue("declaremonth", (String) customParams.get("skssqq"));
            requestModel.addBusinessValue("maindataid", customParams.get("maindataid").toString());
            // The request model travels to the target page serialized as JSON under
            // declareRequestData.
            customParams.put("declareRequestData", SerializationUtils.toJsonString(requestModel));
            TaxStatisticsRptHelper.showDeclarePageSZYS(customParams, this.getView());
        } else {
            FormShowParameter param = new FormShowParameter();
            Map<String, Object> customParams = new HashMap(4);
            // The sbbno path reads the flat orgid/orgname aliases, while the id path reads the
            // nested org object's id and name.
            customParams.put(ORGID_KEY, StringUtil.isNotEmpty(sbbnocol) ? declareInfo.getString("orgid") : declareInfo.getDynamicObject("org").getString("id"));
            customParams.put(ORGNAME_KEY, StringUtil.isNotEmpty(sbbnocol) ? declareInfo.getString("orgname") : declareInfo.getDynamicObject("org").getString("name"));
            Date skssqq = declareInfo.getDate("skssqq");
            Date skssqz = declareInfo.getDate("skssqz");
            customParams.put("sbbid", declareInfo.getString("id"));
            customParams.put("billno", declareInfo.getString("billno"));
            customParams.put("type", type);
            customParams.put("templatetype", type);
            customParams.put("taxPayerType", type);
            // A stored taxlimit of "month" maps to "aysb"; any other value, null included, maps to
            // "ajsb".
            customParams.put("deadLine", "month".equals(declareInfo.getString("taxlimit")) ? "aysb" : "ajsb");
            customParams.put("tcrettype", declareInfo.getString("tcrettype"));
            customParams.put("apanage", declareInfo.getString("apanage"));
            String startDate = DateUtils.format(skssqq, "yyyy-MM-dd");
            customParams.put("skssqq", startDate);
            customParams.put("skssqz", DateUtils.format(skssqz, "yyyy-MM-dd"));
            // The "taxlimit" parameter is recomputed from the period dates and is not the stored
            // taxlimit that fed deadLine.
            customParams.put("taxlimit", DateUtils.getTaxLimit(skssqq, skssqz));
            // taxperiod keeps the first seven characters of the yyyy-MM-dd start, which is the
            // yyyy-MM month.
            customParams.put("taxperiod", startDate.substring(0, 7));
            customParams.put("readonly", Boolean.TRUE);
            customParams.put("from", "history");
            customParams.put("modifytime", declareInfo.getDate("modifytime"));
            String billstatus = declareInfo.getString("billstatus");
            String declarestatus = declareInfo.getString("declarestatus");
            String dataType = declareInfo.getString("datatype");
            customParams.put("datatype", dataType);
            customParams.put("draftpurpose", "nssb");
            TaxStatisticsRptHelper.setDeclareRequestDataTctsa(declareInfo, customParams, sbbnocol);
            // trimToEmpty hands the helper an empty string instead of null when the declaration
            // has no type.
            TaxStatisticsRptHelper.showDeclarePage(StringUtils.trimToEmpty(type), param, customParams, billstatus, declarestatus, this.getView());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // A dimension change flags the cache and refreshes the view; createTrueQFilterList
        // forwards that flag once with the next query.
        if ("dimension".equals(name)) {
            this.getPageCache().put("isChangeDimension", "true");
            this.getView().refresh();
        }
    }

    @Override
    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
        super.formatDisplayFilterField(evt);
        IDataModel iDataModel = this.getView().getModel();
        ReportFilter reportFilter = this.getView().getControl(REPORTFILTERAP);
        String showFields = reportFilter.getShowFilterFields();
        // The filter panel lists its visible fields as a JSON array of keys; when it is blank, the
        // framework's default summary text is left unchanged.
        if (org.apache.commons.lang.StringUtils.isNotBlank(showFields)) {
            List<String> showFieldList = JsonUtil.fromJson(showFields, List.class);
            String msg = TaxStatisticsRptHelper.formatShowFilterString(showFieldList, iDataModel, this.getView());
            evt.setFormatedFilterString(msg);
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        //清空用户设置
        this.clearUserSetting();
        //动态维度排至首列
        createDynamicCol();
        // Makes flexpanelap visible each time a query runs.
        this.getView().setVisible(Boolean.TRUE, "flexpanelap");
        createTrueQFilterList(queryParam);
        super.beforeQuery(queryParam);
    }

    /**
     * 根据前端传参组织 出真实的QfilterList
     * @param queryParam
     */
    private void createTrueQFilterList(ReportQueryParam queryParam) {
        // Removes the previous dimension and isChangeDimension items first, so repeated queries do
        // not pile up duplicates, then appends the model's current dimension.
        List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
        itemInfos.removeIf(item -> item.getPropName().equals("dimension") || item.getPropName().equals("isChangeDimension"));
        FilterItemInfo dimensionInfo = new FilterItemInfo();
        dimensionInfo.setPropName("dimension");
        dimensionInfo.setValue(this.getModel().getValue("dimension"));
        queryParam.getFilter().getFilterItems().add(dimensionInfo);
        //根据目前权限,获取可以查询的组织范围
        List<Long> orgIds = OrgServiceHelper.getOrgListHasPermission(this.getView());
        // Only the first query after a launch with "ids" sees "true"; setInitQueryFilter switches
        // the flag to "false", so the org and id filters are added once.
        if (this.getPageCache().get("initsearch") != null && "true".equals(this.getPageCache().get("initsearch"))) {
            setInitQueryFilter(queryParam, orgIds);
        }
        //如未选择核算主体,则放入组织列表
        for (FilterItemInfo items : itemInfos) {
            // An org filter item whose value is null is filled with every org id the current user
            // may query.
            if ("org".equals(items.getPropName()) && items.getValue() == null) {
                items.setValue(orgIds);
            }
        }
        // The flag becomes a one-shot filter item and is removed from the cache, so later queries
        // do not carry it.
        if ("true".equals(this.getPageCache().get("isChangeDimension"))) {
            FilterItemInfo info = new FilterItemInfo();
            info.setPropName("isChangeDimension");
            info.setValue("true");
            queryParam.getFilter().getFilterItems().add(info);
            this.getPageCache().remove("isChangeDimension");
        }
    }


    /**
     * 根据维度枚举将对应列移至首列
     */
    private void createDynamicCol() {
        Object val = this.getView().getModel().getValue("dimension");
        // With no dimension selected the column order is left as it is.
        if (ObjectUtils.isEmpty(val)) {
            return;
        }
        ReportList listTable = this.getView().getControl("reportlistap");
        List<AbstractReportColumn> reportColumnList = listTable.getColumns();
        // The dimension code picks an enum whose first-column field id names the column to lead
        // the grid.
        TaxStatisticColEnum firstColEnum = TaxStatisticDimensionEnum.getEnumByCode(String.valueOf(val)).getFirstColEnum();
        //排序
        ReportColumn firstReportColumn = null;
        int index = 0;
        // Field keys are compared ignoring case. A match at position 0 stops the loop with nothing
        // to move, and no match leaves the order unchanged. Each top-level column must be a
        // ReportColumn for the cast to hold.
        for (int i = 0; i < reportColumnList.size(); i++) {
            ReportColumn temp = (ReportColumn) reportColumnList.get(i);
            if (i == 0 && temp.getFieldKey().equalsIgnoreCase(firstColEnum.getRowMetaMsgInfo().getFieldId())) {
                break;
            }
            if (temp.getFieldKey().equalsIgnoreCase(firstColEnum.getRowMetaMsgInfo().getFieldId())) {
                firstReportColumn = temp;
                index = i;
                break;
            }
        }
        if (null != firstReportColumn && 0 != index) {
            // Removing the column before inserting it at 0 keeps the list the same size; for a
            // match at 3, columns 0 to 2 shift to 1 to 3.
            reportColumnList.remove(index);
            reportColumnList.add(0, firstReportColumn);
        }
    }


    /**
     * 清空用户自定义设置
     */
    private void clearUserSetting() {
        String formId = (String) this.getView().getFormShowParameter().getCustomParams().get("formId");
        // The key joins the launching formId with the grid suffix; a missing formId produces a key
        // beginning with "null".
        String configKey = formId + "_reportlistap_gridConfig";
        // Clears the stored grid config under that key for the current user only.
        UserConfigServiceHelper.clearSetting(Long.parseLong(RequestContext.get().getUserId()), configKey);
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        Date startdate = filterInfo.getDate("startdate");
        Date enddate = filterInfo.getDate("enddate");
        List<FilterItemInfo> itemInfos = filterInfo.getFilterItems();
        List<FilterItemInfo> dimensions = itemInfos.stream().filter(r -> "dimension".equals(r.getPropName())).collect(Collectors.toList());
        // The query passes while an initsearch flag is present and is either not "false" or a
        // dimension item exists, or whenever both dates are set. For example, with initsearch
        // absent and an empty end date, the error notice is shown and false is returned.
        if ((this.getPageCache().get("initsearch") != null && (!"false".equals(this.getPageCache().get("initsearch")) || dimensions.size() != 0)) || (startdate != null && enddate != null)) {
            return true;
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("查询范围不能为空。", "TaxStatisticsRptPlugin_1", "taxc-tctsa-formplugin", new Object[0]));
            return false;
        }
    }

    public void setInitQueryFilter(ReportQueryParam queryParam, List<Long> orgIds) {
        // Switching the flag first ensures that later filter builds skip this step.
        this.getPageCache().put("initsearch", "false");
        FilterItemInfo orgfilter = new FilterItemInfo();
        orgfilter.setPropName("org");
        // This org filter already holds every permitted org, so the null-org fill in
        // createTrueQFilterList leaves it alone.
        orgfilter.setValue(orgIds);
        queryParam.getFilter().getFilterItems().add(orgfilter);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The ids are taken as the launch page passed them and become an "ids" filter item for the
        // query.
        List<Long> ids = (List<Long>) customParams.get("ids");
        FilterItemInfo idfilter = new FilterItemInfo();
        idfilter.setPropName("ids");
        idfilter.setValue(ids);
        queryParam.getFilter().getFilterItems().add(idfilter);
    }

    public void afterCreateColumn(CreateColumnEvent event) {
        Set<String> unVisbleField = TaxStatisticsRptHelper.getUnVisibleFields();
        List<AbstractReportColumn> list = event.getColumns();
        Iterator<AbstractReportColumn> abstractReportColumnIterator = list.iterator();
        while (abstractReportColumnIterator.hasNext()) {
            AbstractReportColumn abstractReportColumn = abstractReportColumnIterator.next();
            if (abstractReportColumn instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn) abstractReportColumn;
                String field = reportColumn.getFieldKey();
                // Set.remove succeeds only for a key still present, so each listed field key hides
                // at most one column: the first grid column with that key.
                if (unVisbleField.remove(field)) {
                    reportColumn.setHide(true);
                }
            }
        }
    }

    public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Org F7 filtering is delegated to OrgServiceHelper.fseven with null and "1".
        OrgServiceHelper.fseven(beforeF7SelectEvent,null,"1");
    }


    /**
     * 所管分局，过滤条件
     * @param event
     */
    private void beforeManageareasSelect(BeforeF7SelectEvent event) {
        // Restricts the F7 to the org-attribute group whose long number is
        // "org-attribute001.regulated_areas".
        setListParams(event, "org-attribute001.regulated_areas");
    }

    /**
     * 业务板块
     * @param event
     */
    private void beforeBizSegmentSelect(BeforeF7SelectEvent event) {
        // Restricts the F7 to the org-attribute group whose long number is
        // "org-attribute001.biz-segment001".
        setListParams(event, "org-attribute001.biz-segment001");
    }

    private void setListParams(BeforeF7SelectEvent event, String longNumber) {
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        TreeFilterParameter treeFilterParameter = new TreeFilterParameter();
        // The same long number filters the tree on its own longnumber field and the list on its
        // group's longnumber, which keeps the tree and the list on the same group.
        treeFilterParameter.getQFilters().add(new QFilter("longnumber", "=", longNumber));
        formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("group.longnumber", "=", longNumber));
        formShowParameter.setTreeFilterParameter(treeFilterParameter);
    }
}
