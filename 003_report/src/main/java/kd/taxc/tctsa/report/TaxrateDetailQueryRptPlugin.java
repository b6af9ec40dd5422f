/*
 * Backs a tax-rate detail query report: it checks the filter panel, fills in default month ranges
 * and rewrites the filter before each query. That rewrite re-adds the dimension value and narrows
 * the chosen organizations to permitted taxpayer organizations. Around each query it clears the
 * user's saved grid layout, moves the chosen dimension's key column to the front, and hides the
 * savings columns for certain tax types. A hyperlink click on a row loads the declaration record,
 * by bill number or by id, and opens its declaration page read-only through
 * TaxStatisticsRptHelper. The filter summary line is rebuilt from the filter fields the report
 * filter control shows.
 */
package kd.taxc.tctsa.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.tctsa.business.statistics.TaxStatisticsRptHelper;
import kd.taxc.tctsa.common.constant.DeclareConstant;
import kd.taxc.tctsa.common.constant.TemplateTypeConstant;
import kd.taxc.tctsa.common.entity.DeclareRequestModel;
import kd.taxc.tctsa.common.enums.TaxrateColEnum;
import kd.taxc.tctsa.common.enums.TaxrateDimensionEnum;
import kd.taxc.tctsa.common.enums.TaxrateQueryContainerEnum;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.tctsa.common.json.JsonUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.OrgUtils;
import kd.taxc.tctsa.common.util.StringUtil;

/**
 *  优税宝税率查询明细表
 */
public class TaxrateDetailQueryRptPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {
    /**
     * Keys for the custom parameters handed to the declaration page and for the two date filter
     * fields; the last two constants are entity names read only on the "ccxws" hyperlink path.
     */
    private static final String ORGID_KEY = "orgid";
    private static final String ORGNAME_KEY = "orgname";
    private static final String START_DATE = "startdate";
    private static final String END_DATE = "enddate";
    private static final String TCRET_QUERY_REPORT = "tcret_query_report";
    private static final String TCRET_DECLARE_MAIN = "tcret_declare_main";

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        // Cells whose formatted text is the literal "-" or "null" are blanked so they show as
        // empty.
        if ("-".equals(e.getFormatValue()) || "null".equals(e.getFormatValue())) {
            e.setFormatValue("");
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // The row carries either a bill number (sbbnocol) or a record id (sbbid); a non-empty bill
        // number takes precedence and the record is queried by billno, otherwise sbbid is parsed
        // as a long, which throws NumberFormatException when it is null or not numeric.
        String id = evt.getRowData().getString("sbbid");
        String sbbnocol = evt.getRowData().getString("sbbnocol");

        DynamicObject nsrxx = null;
        if (StringUtil.isNotEmpty(sbbnocol)) {
            // The field list aliases org.id and org.name to orgid and orgname, so this path yields
            // flat values while loadSingle below yields an org reference; the branches further
            // down read whichever shape was loaded.
            nsrxx = QueryServiceHelper.queryOne(
                    "tcvat_nsrxx",
                    "id,templateid,declaredate,billno,taxauthority,type,org.id as orgid,org.name as orgname,skssqq,skssqz,taxlimit,tcrettype,apanage,modifytime,billstatus,declarestatus,datatype",
                    new QFilter[]{new QFilter("billno", "=", sbbnocol)});
        } else {
            nsrxx = BusinessDataServiceHelper.loadSingle(Long.parseLong(id), "tcvat_nsrxx");
        }

        String type = nsrxx.getString("type");
        // For type "zzsyjskb" only an error notification is shown and no page opens.
        if ("zzsyjskb".equals(type)) {
            getView().showErrorNotification(ResManager.loadKDString("暂时不支持此超链接跳转", "TaxrateDetailQueryRptPlugin_0", "taxc-tctsa-report", new Object[]{}));
            return;
        }
        else if ("ccxws".equals(type)) {
            // For "ccxws" the declare main record is found by the same bill number, and its sbbid
            // field points to the query report record, which supplies the org, modify time and the
            // status values used to choose the page.
            DynamicObject declareMain = QueryServiceHelper.queryOne(
                    TCRET_DECLARE_MAIN,
                    "id,declaredate,billno,taxauthority,sbbid",
                    new QFilter[]{new QFilter("billno", "=", sbbnocol)});

            DynamicObject queryReport = BusinessDataServiceHelper.loadSingle(declareMain.getLong("sbbid"),TCRET_QUERY_REPORT);
            // 编辑页面携带的参数
            FormShowParameter param = new FormShowParameter();
            // The capacity of 4 is only a sizing hint; the map grows past it as the parameters are
            // put.
            Map<String, Object> customParams = new HashMap<>(4);
            customParams.put(ORGID_KEY, queryReport.getDynamicObject("org").getString("id"));
            customParams.put(ORGNAME_KEY, queryReport.getDynamicObject("org").getString("name"));
            customParams.put("declaredate",declareMain.getDate("declaredate"));
            customParams.put("billno",declareMain.get("billno"));
            customParams.put("taxauthority",declareMain.getLong("taxauthority"));
            customParams.put("maindataid",declareMain.getLong("id"));
            customParams.put("type","ccxws");
            customParams.put("templatetype","ccxws");
            // Both period bounds are the declaration date formatted yyyy-MM-dd, so on this path
            // the period is a single day.
            String startDate = DateUtils.format(declareMain.getDate("declaredate"), "yyyy-MM-dd");
            customParams.put("skssqq", startDate);
            customParams.put("skssqz", DateUtils.format(declareMain.getDate("declaredate"), "yyyy-MM-dd"));
            customParams.put("readonly", true);
            customParams.put("from", "history");
            customParams.put("modifytime", queryReport.getDate("modifytime"));
            String billstatus = queryReport.getString("billstatus");
            String declarestatus = queryReport.getString("declarestatus");
            String dataType = queryReport.getString("datatype");
            customParams.put("datatype", dataType);
            customParams.put("sbbid", queryReport.getString("id"));
            // The type is trimmed to empty so a null type reaches the helper as "".
            TaxStatisticsRptHelper.showDeclarePage( StringUtils.trimToEmpty(type), param, customParams, billstatus, declarestatus, this.getView());
            return;
        }
        FormShowParameter param = new FormShowParameter();
        // 编辑页面携带的参数
        Map<String, Object> customParams = new HashMap<>(4);
        // orgid and orgname are read from the flat aliases when the record came from queryOne, or
        // from the org reference when it was loaded by id; reading the wrong shape would fail.
        customParams.put(ORGID_KEY, StringUtil.isNotEmpty(sbbnocol) ? nsrxx.getString("orgid") : nsrxx.getDynamicObject("org").getString("id"));
        customParams.put(ORGNAME_KEY, StringUtil.isNotEmpty(sbbnocol) ? nsrxx.getString("orgname") : nsrxx.getDynamicObject("org").getString("name"));
        Date skssqq = nsrxx.getDate("skssqq");
        Date skssqz = nsrxx.getDate("skssqz");
        customParams.put("sbbid", nsrxx.getString("id"));
        customParams.put("billno", nsrxx.getString("billno"));
        customParams.put("type", type);
        customParams.put("templatetype", type);
        customParams.put("taxPayerType", type);
        // A stored taxlimit of "month" maps to "aysb"; any other value, null included, maps to
        // "ajsb".
        customParams.put("deadLine", "month".equals(nsrxx.getString("taxlimit")) ? "aysb" : "ajsb");
        customParams.put("tcrettype", nsrxx.getString("tcrettype"));
        customParams.put("apanage", nsrxx.getString("apanage"));
        String startDate = DateUtils.format(skssqq, "yyyy-MM-dd");
        customParams.put("skssqq", startDate);
        customParams.put("skssqz", DateUtils.format(skssqz, "yyyy-MM-dd"));
        // The taxlimit parameter is derived from the two period dates rather than copied from the
        // stored taxlimit, which is only used for deadLine above.
        customParams.put("taxlimit", DateUtils.getTaxLimit(skssqq, skssqz));
        // The first seven characters of the yyyy-MM-dd start date are the year and month, for
        // example "yyyy-MM".
        customParams.put("taxperiod", startDate.substring(0, 7));
        customParams.put("readonly", true);
        customParams.put("from", "history");
        customParams.put("modifytime", nsrxx.getDate("modifytime"));
        String billstatus = nsrxx.getString("billstatus");
        String declarestatus = nsrxx.getString("declarestatus");
        String dataType = nsrxx.getString("datatype");
        customParams.put("datatype", dataType);
        customParams.put("draftpurpose", "nssb");
        // This is called before showDeclarePage so that anything it puts into customParams is sent
        // to the opened page.
        TaxStatisticsRptHelper.setDeclareRequestDataTctsa(nsrxx,customParams,sbbnocol);
        TaxStatisticsRptHelper.showDeclarePage( StringUtils.trimToEmpty(type), param, customParams, billstatus, declarestatus, this.getView());
    }

    /**
     * Picks the target form and opens it in a new main tab. A declared status or dataType "2"
     * opens a view page. dataType "2" together with billstatus "A" uses the import edit form
     * instead of the template's show page. For the view page it builds a read-only
     * DeclareRequestModel and stores it as JSON under declareRequestData. Any other status opens
     * the template's fill-in page. It expects customParams to hold orgid as a numeric String,
     * skssqq as a String and a non-null maindataid.
     */
    private void showDeclarePageCCXWS(String type, FormShowParameter param, Map<String, Object> customParams, String billstatus, String declarestatus, String dataType,DynamicObject object) {
        TemplateEnum templateEnum = TemplateEnum.getEnumByDeclareType(type);
        // 已申报或导入数据时跳转申报查看页面
        if ("declared".equals(declarestatus) || "2".equals(dataType)) {
            if ("2".equals(dataType) && "A".equals(billstatus)) {
                param.setFormId("tcret_declare_import_edit");
            } else {
                param.setFormId(templateEnum.getDeclareShowPage());
            }
            param.setCaption(TemplateTypeConstant.getNsrtypemap().get(type) + DeclareConstant.getDeclaredDatdCn());
            DeclareRequestModel requestModel = new DeclareRequestModel();
            // The cast to String matches how the hyperlink path stores orgid, through getString.
            requestModel.setOrgId(Long.parseLong((String) customParams.get(ORGID_KEY)));
            requestModel.setTemplateType("ccxws");
            requestModel.setId(object.getLong("id"));
            requestModel.setSkssqq(DateUtils.format(object.getDate("skssqq")));
            requestModel.setSkssqz(DateUtils.format(object.getDate("skssqz")));
            requestModel.setOperation("read");
            requestModel.setRefresh(false);
            requestModel.addBusinessValue("declaremonth", ((String) customParams.get("skssqq")));
            // toString is called directly, so a missing maindataid throws a NullPointerException
            // here.
            requestModel.addBusinessValue("maindataid",customParams.get("maindataid").toString());
            String templateid = object.getString("templateid");
            // A template id is set only when the record has one; otherwise the model is left
            // without it.
            if(StringUtil.isNotEmpty(templateid)){
                requestModel.setTemplateId(Long.valueOf(templateid));
            }
            customParams.put("declareRequestData", SerializationUtils.toJsonString(requestModel));
        } else {
            // 未申报跳转申报填写页面
            param.setFormId(templateEnum.getDeclarePage());
        }
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);
    }

    /**
     * Checks run in order: tax type and organizations must be set, and neither failure shows a
     * message. Both dates must then be present. The start month must not be after the end month,
     * and both months must fall in the same year. Only then is the superclass check consulted.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // 校验是否选择了税种
        Object taxtype = this.getModel().getValue("taxtype");
        if (EmptyCheckUtils.isEmpty(taxtype)) {
            return false;
        }
        Object orgs = getModel().getValue("orgs");
        if (EmptyCheckUtils.isEmpty(orgs)) {
            return false;
        }

        Date startDate = (Date) this.getModel().getValue(START_DATE);
        Date endDate = (Date) this.getModel().getValue(END_DATE);
        if (!EmptyCheckUtils.isEmpty(startDate) && !EmptyCheckUtils.isEmpty(endDate)) {
            // 校验起始日期是否大于结束日期
            Boolean result = this.validateDate(startDate,endDate);
            if(!result){
                this.getView().showErrorNotification(ResManager.loadKDString("月份选择不符合要求，开始月份不能大于结束月份。","TaxrateDetailQueryRptPlugin_2","taxc-tctsa-report",new Object[]{}));
                return false;
            }
            // 校验起始日期年份是否相同
            Boolean isSame = this.validateSameDateYear(startDate,endDate);
            if(!isSame){
                this.getView().showErrorNotification(ResManager.loadKDString("不支持跨年度查询，请重新选择查询范围。","TaxrateDetailQueryRptPlugin_3","taxc-tctsa-report",new Object[]{}));
                return false;
            }
            return super.verifyQuery(queryParam);
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("起止日期必须同时维护。", "TaxrateDetailQueryRptPlugin_1", "taxc-tctsa-report", new Object[]{}));
            return false;
        }
    }

    /**
     * 校验开始日期与结束日期是否同一年
     * @param date     申报开始日期
     * @param dateend  申报结束日期
     */
    private boolean validateSameDateYear(Date date, Date dateend) {
        // If either date is null the check passes, so only two non-null dates in different years
        // fail.
        if (null != date && null != dateend) {
            int dateYear = DateUtils.getYearOfDate(date);
            int dateendYear = DateUtils.getYearOfDate(dateend);
            if (dateYear != dateendYear) {
                return false;
            }
        }
        return true;
    }

    /**
     * 校验开始日期是否大于结束日期
     * @param start    申报开始月份
     * @param end      申报结束月份
     */
    private boolean validateDate(Date start, Date end) {
        // 申报止日期
        Date enddate = DateUtils.getLastDateOfMonth(end);
        // The start is widened to the first day of its month and the end to the last day of its
        // month; start and end in the same month compare as first day against last day and pass,
        // so only a later start month fails.
        if (null != enddate) {
            // 申报起日期
            Date startdate = DateUtils.getFirstDateOfMonth(start);
            if (startdate.after(enddate)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Changing the dimension refreshes the view; the columns are reordered for the new
        // dimension in beforeQuery.
        if ("dimension".equals(name)) {
            getView().refresh();
        }
        else if (TaxrateQueryContainerEnum.TAX_TYPE.getCode().equals(name)){
            // When the tax type changes and is set, the QYS tax type defaults the dates to the
            // previous quarter relative to today, and every other tax type defaults them to the
            // previous month; clearing the tax type leaves the dates unchanged.
            DynamicObject typeDynamicObject = (DynamicObject)getView().getModel().getValue("taxtype");
            if (typeDynamicObject != null) {
                Long typeid = typeDynamicObject.getLong("id");
                if (TctsaSysTaxTypeEnum.TAX_QYS.getTaxType() == typeid) {
                    this.setDefaultDate(new Date());
                }
                else {
                    this.setDefaultDate(null);
                }
            }
        }
    }

    /**
     * Unlike showDeclarePageCCXWS, only a "declared" status selects the view page here and no
     * declareRequestData is added.
     */
    private void showDeclarePage(String type, FormShowParameter param, Map<String, Object> customParams, String billstatus, String declarestatus, String dataType) {
        TemplateEnum templateEnum = TemplateEnum.getEnumByDeclareType(type);
        if ("declared".equals(declarestatus)) {
            // 已申报跳转申报查看页面
            param.setFormId(templateEnum.getDeclareShowPage());
            param.setCaption(TemplateTypeConstant.getNsrtypemap().get(type) + DeclareConstant.getDeclaredDatdCn());
        } else {
            // 未申报跳转申报填写页面
            param.setFormId(templateEnum.getDeclarePage());
        }
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        // Filter defaults: the organization field is initialized through OrgServiceHelper and the
        // dates are set to the previous month.
        super.initDefaultQueryParam(queryParam);
        OrgServiceHelper.initOrgArr(this.getView(),true);
        setDefaultDate(null);
    }


    /**
     * With a null argument the range is the whole previous month: today in May gives the first and
     * last day of April. With a date, the range is the quarter holding the date three months
     * earlier: a date in May steps back to February and gives the first day of January to the last
     * day of March.
     */
    private void setDefaultDate(Date enddate){
        Date startdate;
        if (enddate == null) {
            // 默认显示上个月
            Date now = new Date();
            Date predate = DateUtils.addMonth(now, -1);
            startdate = DateUtils.getFirstDateOfMonth(predate);
            enddate = DateUtils.getLastDateOfMonth(predate);
        }
        else {
            startdate = DateUtils.getFirstDateOfSeason(DateUtils.addMonth(enddate, -3));
            enddate = DateUtils.getLastDateOfSeason(DateUtils.addMonth(enddate, -3));
        }
        this.getView().getModel().setValue(START_DATE,startdate);
        this.getView().getModel().setValue(END_DATE,enddate);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        // The panel flexpanelap stays hidden on a new form and is made visible in beforeQuery, so
        // it appears only after the first query.
        OrgServiceHelper.initOrgArr(this.getView(),true);
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap"});
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
    }

    @Override
    public void registerListener(EventObject e) {
        // Registers the hyperlink handler on the report grid, the toolbar item listener and the F7
        // selection filter on the multi-select organization field.
        ReportList reportlist = this.getView().getControl("reportlistap");
        reportlist.addHyperClickListener(this);
        this.addItemClickListeners("toolbarap");
        //组织多选基础资料字段
        MulBasedataEdit org = this.getView().getControl(TaxrateQueryContainerEnum.ORG.getCode());
        org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);
    }

    /**
     * 设置组织多选基础资料查询过滤条件
     */
    public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Restricts the organization F7 list by delegating to OrgServiceHelper.fseven with the
        // given arguments.
        OrgServiceHelper.fseven(beforeF7SelectEvent, null, "1");
    }

    private void clearUserSetting() {
        // The key is the form id from the custom parameters plus "_reportlistap_gridConfig", and a
        // missing formId makes it start with "null". Clearing this current user's stored grid
        // settings runs before the column reordering in beforeQuery.
        String formId = (String) this.getView().getFormShowParameter().getCustomParams().get("formId");
        String configKey = formId + "_reportlistap" + "_gridConfig";
        UserConfigServiceHelper.clearSetting(Long.parseLong(RequestContext.get().getUserId()),configKey);
    }

    /**
     * 按照选择维度,构建相应列
     */
    private void createDynamicCol() {
        // With no dimension selected the column order is left as is.
        Object val = this.getView().getModel().getValue("dimension");
        if (ObjectUtils.isEmpty(val)) {
            return;
        }

        ReportList listTable = this.getView().getControl("reportlistap");
        List<AbstractReportColumn> reportColumnList = listTable.getColumns();
        // 按照维度选择对应的第一列
        TaxrateColEnum firstColEnum = TaxrateDimensionEnum.getEnumByCode(String.valueOf(val)).getFirstColEnum();
        ReportColumn firstReportColumn = null;
        int index = 0;
        // Field keys are compared case-insensitively against the dimension's first column. A match
        // at position 0 stops the loop with nothing to move. A match further on records that
        // column and its position, and no match leaves the column null; the check below returns in
        // either non-moving case.
        for (int i=0; i<reportColumnList.size(); i++) {
            ReportColumn temp = (ReportColumn) reportColumnList.get(i);
            // 第一列就为期望列并且期望列就为默认列,不用移动
            if (i == 0 && temp.getFieldKey().equalsIgnoreCase(firstColEnum.getRowMetaMsgInfo().getFieldId())) {
                break;
            }
            if (temp.getFieldKey().equalsIgnoreCase(firstColEnum.getRowMetaMsgInfo().getFieldId())) {
                firstReportColumn = temp;
                index = i;
                break;
            }
        }
        if (null == firstReportColumn || 0 == index) {
            return;
        }
        // 将拿到的报表列移动到报表第一位
        reportColumnList.remove(index);
        reportColumnList.add(0, firstReportColumn);
    }

    @Override
    public void afterCreateColumn(CreateColumnEvent event){
        //构建列后，过滤掉不显示的列
        DynamicObject taxtype = (DynamicObject) this.getView().getModel().getValue("taxtype");
        if(taxtype != null){
            Long taxtypeid = taxtype.getLong("id");
            if(taxtypeid != null){
                Set<String> unVisbleField = getUnVisibleFields(taxtypeid);
                List<AbstractReportColumn> list = event.getColumns();
                Iterator<AbstractReportColumn> abstractReportColumnIterator = list.iterator();
                // Only top-level ReportColumn entries are examined; other AbstractReportColumn
                // kinds are skipped without looking inside them.
                while (abstractReportColumnIterator.hasNext()) {
                    AbstractReportColumn abstractReportColumn = abstractReportColumnIterator.next();
                    if (abstractReportColumn instanceof ReportColumn) {
                        ReportColumn reportColumn = (ReportColumn) abstractReportColumn;
                        String field = reportColumn.getFieldKey();
                        // The field is removed from the set when matched, so only the first column
                        // with a given key is hidden and a later column with the same key stays
                        // visible.
                        if (unVisbleField.remove(field)) {
                            reportColumn.setHide(true);
                        }
                    }
                }
            }
        }
    }

    private Set<String> getUnVisibleFields(Long taxtypeid) {
        Set<String> result = new HashSet<>();
        // The QYS and ZZS tax types hide the two savings columns; every other tax type gets an
        // empty set and hides nothing.
        if (TctsaSysTaxTypeEnum.TAX_QYS.getTaxType() == taxtypeid || TctsaSysTaxTypeEnum.TAX_ZZS.getTaxType() == taxtypeid) {
            result.addAll(Arrays.asList(new String[]{"taxsavingscol","lasttaxsavingscol"}));
        }
        return result;
    }


    @Override
    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
        super.formatDisplayFilterField(evt);
        IDataModel iDataModel = this.getView().getModel();
        ReportFilter reportFilter = this.getView().getControl("reportfilterap");
        // The filter control reports the fields to show as a JSON list of field keys; when it is
        // blank the text produced by the superclass is kept.
        String showFields = reportFilter.getShowFilterFields();
        if (org.apache.commons.lang.StringUtils.isNotBlank(showFields)) {
            List<String> showFieldList = JsonUtil.fromJson(showFields, List.class);
            String msg = formatShowFilter(showFieldList, iDataModel);
            evt.setFormatedFilterString(msg);
        }
    }

    /**
     * Builds "display name: value" pairs joined by ";  " and skips fields whose description is
     * null or empty, for example "Tax type: X;  Organization: A;B". If any listed key has no field
     * control, the whole result is null. The outer loop body runs once and returns after the inner
     * loop.
     */
    private String formatShowFilter(List<String> fields, IDataModel model) {
        StringBuilder msg = new StringBuilder();
        BindingContext bindingContext = new BindingContext(model.getDataEntity());
        Iterator iterator = fields.iterator();
        while (true) {
            while (iterator.hasNext()) {
                String field = (String) iterator.next();
                FieldEdit fieldEdit = this.getView().getControl(field);
                if (fieldEdit == null) {
                    return null;
                }
                Object value = fieldEdit.getBindingValue(bindingContext);
                Object valDesc = getValueDesc(value, fieldEdit.getProperty());
                if (valDesc != null && org.apache.commons.lang.StringUtils.isNotEmpty(valDesc.toString())) {
                    if (msg.length() > 0) {
                        msg.append(";  ");
                    }
                    msg.append(fieldEdit.getProperty().getDisplayName()).append(':').append(' ').append(valDesc);
                }
            }
            return msg.toString();
        }
    }

    /**
     * Turns a bound filter value into display text. A null value gives "". Base data values are
     * arrays whose second element is the name: multi-selection lists are joined with ";", and an
     * empty name is dropped. Combo values map through the property's item lookup. Date and
     * date-time values are parsed from a string and shown as yyyy-MM. Booleans become localized
     * yes or no, and anything else is returned as is.
     */
    private Object getValueDesc(Object value, IDataEntityProperty prop) {
        Object valDesc =  "";
        if (value == null){
            return valDesc;
        }
        if (prop instanceof BasedataProp || prop instanceof MulBasedataProp) {
            if (value instanceof ArrayList) {
                List<String> valueDescList = new ArrayList();
                Iterator iterator = ((List)value).iterator();

                while(iterator.hasNext()) {
                    Object valueArray = iterator.next();
                    Object[] valArray = (Object[])valueArray;
                    String newValueDesc = null;
                    // Arrays with fewer than two elements contribute nothing, since newValueDesc
                    // stays null and fails the emptiness check below.
                    if (valArray.length >= 2) {
                        newValueDesc = valArray[1] == null ? "" : valArray[1].toString();
                    }

                    if (kd.bos.util.StringUtils.isNotEmpty(newValueDesc)) {
                        valueDescList.add(newValueDesc);
                    }
                }

                valDesc = String.join(";", valueDescList);
            } else {
                Object[] valArray = (Object[])value;
                if (valArray.length >= 2) {
                    valDesc = valArray[1] == null ? "" : valArray[1].toString();
                }
            }
        } else if (prop instanceof ComboProp) {
            valDesc = ((ComboProp)prop).getItemByName(value.toString());
        } else if (!(prop instanceof DateProp) && !(prop instanceof DateTimeProp)) {
            if (prop instanceof BooleanProp) {
                valDesc = Boolean.parseBoolean(value.toString()) ? ResManager.loadKDString("是", "TaxrateDetailQueryRptPlugin_4", "taxc-tctsa-report", new Object[0]) : ResManager.loadKDString("否", "TaxrateDetailQueryRptPlugin_5", "taxc-tctsa-report", new Object[0]);
            } else {
                valDesc = value;
            }
        } else {
            // The bound value is cast to String here, so a date field must bind its value as a
            // date string.
            valDesc = DateUtils.format(DateUtils.stringToDate((String)value),"yyyy-MM");
        }
        return valDesc;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        // Order matters: saved grid settings are cleared, then columns are reordered, then the
        // result panel is shown and the filter items are rewritten before the superclass runs the
        // query with them.
        clearUserSetting();
        createDynamicCol();
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap"});
        createTrueQFilterList(queryParam);
        super.beforeQuery(queryParam);
    }

    /**
     * 查询前构建所查询维度下的真实查询条件
     */
    private void createTrueQFilterList(ReportQueryParam queryParam) {
        // Every existing dimension item is removed and one is added with the current model value,
        // so the query sees exactly one dimension entry even if the filter already held one or
        // several.
        List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
        itemInfos.removeIf(
                item -> item.getPropName().equals("dimension"));
        FilterItemInfo dimensionInfo = new FilterItemInfo();
        dimensionInfo.setPropName("dimension");
        dimensionInfo.setValue(this.getModel().getValue("dimension"));
        queryParam.getFilter().getFilterItems().add(dimensionInfo);

        // 查询有权限且是纳税人的组织
        DynamicObjectCollection orgs = this.getOrgList();
        List<Long> orgsList = new ArrayList<>(16);
        if (orgs != null) {
            // The permitted taxpayer organization ids are deduplicated; when there are none the
            // list stays empty and every organization filter below becomes an empty list.
            orgsList = orgs.stream().map(it -> it.getLong("orgid")).distinct().collect(Collectors.toList());
        }
        for (FilterItemInfo itemInfo : itemInfos) {
            // 在有权限的数据中取交集
            if (TaxrateQueryContainerEnum.ORG.getCode().equals(itemInfo.getPropName())) {
                Object value = itemInfo.getValue();
                // Only a collection of selected organizations is rewritten, into its children ids
                // intersected with the permitted list. If getChildrenIds returns [10, 11, 12] and
                // the permitted ids are [11, 12, 20], the value becomes [11, 12] in the children's
                // order.
                if (value instanceof DynamicObjectCollection) {
                    DynamicObjectCollection orgcolls = (DynamicObjectCollection) itemInfo.getValue();
                    List<Long> selectedorgs = orgcolls.stream().map(it->it.getLong("id")).collect(Collectors.toList());
                    List<Long> selectedallorgs = OrgUtils.getChildrenIds(selectedorgs);
                    List<Long> ids = selectedallorgs.stream().filter(orgsList::contains).collect(Collectors.toList());
                    itemInfo.setValue(ids);
                }
            }
        }
    }

    /**
     * 查询有权限且是纳税人的组织集合
     */
    private DynamicObjectCollection getOrgList() {
        // Returns null when the user has no permitted organizations; otherwise the permitted ids
        // are passed through OrgUtils.filterNonTaxPayerOrg, whose rows are read by their orgid
        // field above.
        List<Long> orgIds = OrgServiceHelper.getOrgListHasPermission(this.getView());
        if (CollectionUtils.isEmpty(orgIds)) {
            return null;
        }
        return OrgUtils.filterNonTaxPayerOrg(orgIds, null);
    }

}
