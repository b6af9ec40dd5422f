/*
 * Drives a tax declaration progress report: it checks and rebuilds the query filters, summarises
 * each progress stage on a step board, and opens the matching declaration form when a report row's
 * link is clicked. Before each query, beforeQuery clears this user's saved grid layout, moves the
 * grouping column to the front, reveals the hidden board panel and replaces the group and org
 * filter items; afterQuery then reads the returned rows to fill the wizard steps. The org filter
 * reads a comma-separated id list from the page cache under defaultorgs, and the query aborts with
 * an exception when that entry is empty. Link clicks branch on the clicked record's type: ccxws
 * records open through showDeclarePageCCXWS, all others through showDeclarePage.
 */
package kd.taxc.tctsa.formplugin.processquery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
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
import kd.bos.exception.KDBizException;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.StepsOption;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.taxc.tctsa.common.constant.DeclareConstant;
import kd.taxc.tctsa.common.constant.SsbProcessQueryConstant;
import kd.taxc.tctsa.common.constant.TemplateTypeConstant;
import kd.taxc.tctsa.common.entity.DeclareRequestModel;
import kd.taxc.tctsa.common.enums.SsbColEnum;
import kd.taxc.tctsa.common.enums.SsbQueryContainerEnum;
import kd.taxc.tctsa.common.enums.SsbTotalGroupEnum;
import kd.taxc.tctsa.common.enums.TctsaTypeEnum;
import kd.taxc.tctsa.common.enums.TemplateEnum;
import kd.taxc.tctsa.common.enums.WizardapEnum;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.tctsa.common.json.JsonUtil;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.StringUtil;

/**
 * 申报进度查询插件
 */
public class SsbProcessQueryRptPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {

    /**
     * Keys for custom parameters passed to the opened form; showDeclarePageCCXWS parses the
     * ORGID_KEY value back as a Long, so it must hold a numeric string.
     */
    private static final String ORGID_KEY = "orgid";
    private static final String ORGNAME_KEY = "orgname";
    private static final String TCRET_QUERY_REPORT = "tcret_query_report";
    private static final String TCRET_DECLARE_MAIN = "tcret_declare_main";
    /**
     * Page cache key of a comma-separated org id list, used as the org filter when no org is
     * selected.
     */
    private static final String DEFAULT_ORGS = "defaultorgs";

    /**
     * The row id is a primary key. It loads the tcvat_nsrxx record and, for ccxws, the query
     * report record, and it matches sbbid in the declare main entity, so it must parse as a long.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String id = hyperLinkClickEvent.getRowData().getString("id");

        DynamicObject nsrxxObject = BusinessDataServiceHelper.loadSingle(Long.parseLong(id), "tcvat_nsrxx");
        // Type decides which record supplies the parameters: ccxws uses the report and declare
        // main records, any other type uses the tcvat_nsrxx record itself.
        String type = nsrxxObject.getString("type");
        if ("ccxws".equals(type)) {
            DynamicObject reportObject = BusinessDataServiceHelper.loadSingle(Long.parseLong(id), TCRET_QUERY_REPORT);
            // The declaration date of this single declare main record is used for both ends of the
            // period below.
            DynamicObject declareObject = QueryServiceHelper.queryOne(TCRET_DECLARE_MAIN, "id,declaredate,billno,taxauthority", new QFilter[]{new QFilter("sbbid", "=", Long.parseLong(id))});
            FormShowParameter param = new FormShowParameter();
            Map<String, Object> customParams = new HashMap<>(4);
            customParams.put(ORGID_KEY, reportObject.getDynamicObject("org").getString("id"));
            customParams.put(ORGNAME_KEY, reportObject.getDynamicObject("org").getString("name"));
            customParams.put("declaredate", declareObject.getDate("declaredate"));
            customParams.put("billno", declareObject.get("billno"));
            customParams.put("taxauthority", declareObject.getLong("taxauthority"));
            customParams.put("maindataid", declareObject.getLong("id"));
            customParams.put("type", "ccxws");
            customParams.put("templatetype", "ccxws");
            // Start and end are the same yyyy-MM-dd day, taken from the declaration date.
            String startDate = DateUtils.format(declareObject.getDate("declaredate"), "yyyy-MM-dd");
            customParams.put("skssqq", startDate);
            customParams.put("skssqz", DateUtils.format(declareObject.getDate("declaredate"), "yyyy-MM-dd"));
            customParams.put("readonly", Boolean.TRUE);
            customParams.put("from", "history");
            customParams.put("modifytime", reportObject.getDate("modifytime"));
            String billstatus = reportObject.getString("billstatus");
            String declarestatus = reportObject.getString("declarestatus");
            String dataType = reportObject.getString("datatype");
            customParams.put("datatype", dataType);
            customParams.put("sbbid", reportObject.getString("id"));
            // The report record is passed on as well, because a read-only open builds its request
            // model from the record's id, period and template.
            showDeclarePageCCXWS("ccxws", param, customParams, billstatus, declarestatus, dataType, reportObject);

        } else {
            FormShowParameter param = new FormShowParameter();
            Map<String, Object> customParams = new HashMap<>(4);
            customParams.put(ORGID_KEY, nsrxxObject.getDynamicObject("org").getString("id"));
            customParams.put(ORGNAME_KEY, nsrxxObject.getDynamicObject("org").getString("name"));

            Date skssqq = nsrxxObject.getDate("skssqq");
            Date skssqz = nsrxxObject.getDate("skssqz");
            customParams.put("sbbid", nsrxxObject.getString("id"));
            customParams.put("billno", nsrxxObject.getString("billno"));
            customParams.put("type", type);
            customParams.put("templatetype", type);
            customParams.put("taxPayerType",type);
            // Only a taxlimit of exactly "month" maps to "aysb". Any other value, including null,
            // maps to "ajsb".
            customParams.put("deadLine", "month".equals(nsrxxObject.getString("taxlimit")) ? "aysb" : "ajsb");
            customParams.put("tcrettype", nsrxxObject.getString("tcrettype"));
            customParams.put("apanage", nsrxxObject.getString("apanage"));

            String startDate = DateUtils.format(skssqq, "yyyy-MM-dd");
            customParams.put("skssqq", startDate);

            customParams.put("skssqz", DateUtils.format(skssqz, "yyyy-MM-dd"));
            customParams.put("taxlimit", DateUtils.getTaxLimit(skssqq, skssqz));
            // The first seven characters of the yyyy-MM-dd start date give the yyyy-MM period.
            customParams.put("taxperiod", startDate.substring(0, 7));
            customParams.put("readonly", Boolean.TRUE);
            customParams.put("from", "history");
            customParams.put("modifytime", nsrxxObject.getDate("modifytime"));

            // 单据状态
            String billstatus = nsrxxObject.getString("billstatus");
            // 申报状态
            String declarestatus = nsrxxObject.getString("declarestatus");
            String dataType = nsrxxObject.getString("datatype");
            // Trimming turns a null type into "" for the template lookup, while the parameter map
            // keeps the raw type.
            showDeclarePage(StringUtils.trimToEmpty(type), param, customParams, billstatus, declarestatus, dataType);
        }
    }

    /**
     * Both tax type and date must be filled; otherwise the query is refused without a message.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        Object taxtype = this.getModel().getValue(SsbProcessQueryConstant.TAX_TYPE);
        Date datefield = (Date) this.getModel().getValue(SsbProcessQueryConstant.DATE_FIELD);
        if (!EmptyCheckUtils.isEmpty(taxtype) && !EmptyCheckUtils.isEmpty(datefield)) {
            // For stamp duty the month before the selected date is compared with the hard-coded
            // cutoff. A date on the first day of the month after the cutoff month gives exactly
            // the cutoff and passes. Any day in the cutoff month gives an earlier date and is
            // refused.
            if (TctsaTypeEnum.TAX_YHS.getTaxType().equals(((DynamicObject) taxtype).getString("id")) &&
                    DateUtils.stringToDateInAnyFormat("2021-05-01").
                            compareTo(DateUtils.addMonth(datefield, -1)) > 0) {
                this.getView().showTipNotification(ResManager.loadKDString("印花税只能查2021年5期及以后属期的申报进度。", "SsbProcessQueryRptPlugin_1", "taxc-tctsa-formplugin", new Object[0]));
                return false;
            }
            return super.verifyQuery(queryParam);
        } else {
            return false;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only a change of the grouping field refreshes the view; every other field change is
        // ignored here.
        if ("group".equals(name)) {
            this.getView().refresh();
        }
    }

    /**
     * Declared records open the display page with a caption built from the type name. Any other
     * declare status opens the editable declare page with no caption.
     */
    private void showDeclarePage(String type, FormShowParameter param, Map<String, Object> customParams, String billstatus, String declarestatus, String dataType) {
        TemplateEnum templateEnum = TemplateEnum.getEnumByDeclareType(type);
        if ("declared".equals(declarestatus)) {
            param.setFormId(templateEnum.getDeclareShowPage());
            param.setCaption(TemplateTypeConstant.getNsrtypemap().get(type) + DeclareConstant.getDeclaredDatdCn());
        } else {
            param.setFormId(templateEnum.getDeclarePage());
        }
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        // Same org initialisation as afterCreateNewData, so default query parameters also get the
        // org setup.
        OrgServiceHelper.initOrgArr(this.getView(), Boolean.FALSE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        OrgServiceHelper.initOrgArr(this.getView(), Boolean.FALSE);
        // The board panel stays hidden until beforeQuery makes it visible on the first query.
        this.getView().setVisible(Boolean.FALSE, "flexpanelap");
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // The board is built only after the base query has run, because it reads the rows now in
        // the report model.
        setBoard();
    }

    /**
     * 设置看板
     */
    private void setBoard() {
        ReportList reportList = this.getControl("reportlistap");
        ReportListModel reportModel = (ReportListModel) reportList.getReportModel();
        int rowCount = reportModel.getRowCount();
        DynamicObjectCollection rowData = reportModel.getRowData(0, rowCount);
        // Rows with id "0" are left out of both numerator and denominator of every percentage.
        List<DynamicObject> dynamicObjectList = rowData.stream().filter(r -> !"0".equalsIgnoreCase(r.getString("id"))).collect(Collectors.toList());
        Wizard wizard = this.getControl("wizardap");
        List<StepsOption> stepsOptions = wizard.getStepsOptions();
        // The step list is cleared and rebuilt, so repeated queries do not pile up steps.
        stepsOptions.clear();
        WizardapEnum[] wizardapEnumVals = WizardapEnum.values();
        for (WizardapEnum wizardapEnumVal : wizardapEnumVals) {
            StepsOption stepsOption = new StepsOption();
            stepsOption.setTitle(new LocaleString(wizardapEnumVal.getName()));
            stepsOption.setStatus(wizardapEnumVal.getStep());
            // With no rows, each step shows 0.00%, so no division by zero can occur.
            if (EmptyCheckUtils.isEmpty(dynamicObjectList)) {
                stepsOption.setDescription(new LocaleString("0.00%"));
            } else {
                // A row counts for a stage when its value in the stage's field is one of the
                // stage's keys. The ratio has scale 4 and the percent scale 2, e.g. 3 matching
                // rows of 8 give 0.3750 and then 37.50%.
                BigDecimal bigDecimal = BigDecimalUtil.divideObject(dynamicObjectList.stream().filter(v -> {
                    return wizardapEnumVal.getFieldKeys().contains(v.getString(wizardapEnumVal.getFieldId()));
                }).count(), dynamicObjectList.size(), 4);
                stepsOption.setDescription(new LocaleString(BigDecimalUtil.multiplyObject(bigDecimal, 100, 2) + "%"));
            }
            stepsOptions.add(stepsOption);
        }
        wizard.setWizardStepsOptions(stepsOptions);
    }

    @Override
    public void registerListener(EventObject e) {
        ReportList reportlist = (ReportList) this.getView().getControl("reportlistap");
        reportlist.addHyperClickListener(this);
        // Registers the report hyperlink handler, toolbar item clicks and the org field's F7
        // filter.
        super.addItemClickListeners("toolbarap");
        MulBasedataEdit org = (MulBasedataEdit) this.getView().getControl(SsbQueryContainerEnum.ORG.getCode());
        org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);
    }

    public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Delegates to OrgServiceHelper to limit the orgs offered when the org selector opens.
        OrgServiceHelper.fseven(beforeF7SelectEvent, null, "1");
    }

    /**
     * 清除用户的列表配置
     */
    private void clearUserSetting() {
        String formId = (String) this.getView().getFormShowParameter().getCustomParams().get("formId");
        // The grid layout key is the calling form id plus "_reportlistap_gridConfig". It is
        // cleared for the current user on every query, so a stored column order does not carry
        // over between queries.
        String configKey = formId + "_reportlistap_gridConfig";
        UserConfigServiceHelper.clearSetting(Long.parseLong(RequestContext.get().getUserId()), configKey);
    }

    /**
     * 根据在页面选择的组合条件，移动动态列的位置
     */
    private void createDynamicCol() {
        Object val = this.getView().getModel().getValue("group");
        // With no grouping chosen, the column order is left unchanged.
        if (ObjectUtils.isEmpty(val)) {
            return;
        }
        ReportList listTable = this.getView().getControl("reportlistap");
        List<AbstractReportColumn> reportColumnList = listTable.getColumns();
        SsbColEnum firstColEnum = SsbTotalGroupEnum.getEnumByCode(String.valueOf(val)).getFirstColEnum();

        ReportColumn firstReportColumn = null;
        int index = 0;
        // Field keys are matched case-insensitively against the field id of the group's first
        // column. The loop stops at the first match.
        for (int i = 0; i < reportColumnList.size(); i++) {
            ReportColumn temp = (ReportColumn) reportColumnList.get(i);
            if (i == 0 && temp.getFieldKey().equalsIgnoreCase(firstColEnum.getRowMetaMsgInfo().getFieldId())) {
                break; // 当前页面选择的组合条件所在的列已经被放置在第一列
            }
            if (temp.getFieldKey().equalsIgnoreCase(firstColEnum.getRowMetaMsgInfo().getFieldId())) {
                firstReportColumn = temp;
                index = i;
                break;
            }
        }
        // A match at index 3 is removed and reinserted at 0, shifting columns 0 to 2 one place
        // right. This edits the list returned by getColumns directly.
        if (null != firstReportColumn && 0 != index) {
            reportColumnList.remove(index);
            reportColumnList.add(0, firstReportColumn);
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        ReportColumn columnDesc = (ReportColumn) e.getSource();
        DynamicObject d = e.getRowData();
        // Period links are turned off for rows with id "0" or "-1", and for rows whose bill number
        // cell holds the localized "not generated" text.
        if (columnDesc.getFieldKey().equals("ssqcol")
                && ("0".equals(d.getString("id")) || "-1".equals(d.getString("id"))
                || ResManager.loadKDString("未生成申报表", "SsbProcessQueryRptPlugin_2", "taxc-tctsa-formplugin", new Object[0])
                .equals(d.getString("sbbnocol")))) {
            String text = d.getString("ssqcol");
            // The "<nolink>" prefix makes the cell show as plain text instead of a link.
            e.setFormatValue("<nolink>" + text);
        }
        // The bill number link is turned off only for the "not generated" text, not for the id "0"
        // or "-1" rows.
        if (columnDesc.getFieldKey().equals("sbbnocol")
                && ResManager.loadKDString("未生成申报表", "SsbProcessQueryRptPlugin_2", "taxc-tctsa-formplugin", new Object[0])
                .equals(d.getString("sbbnocol"))) {
            String text = d.getString("sbbnocol");
            e.setFormatValue("<nolink>" + text);
        }

    }

    @Override
    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
        super.formatDisplayFilterField(evt);
        IDataModel iDataModel = getView().getModel();
        ReportFilter reportFilter = getView().getControl("reportfilterap");
        String showFields = reportFilter.getShowFilterFields();
        // The shown filter fields arrive as a JSON list of field keys. When that list is blank,
        // the default summary from the base class stays.
        if (org.apache.commons.lang.StringUtils.isNotBlank(showFields)) {
            List<String> showFieldList = JsonUtil.fromJson(showFields, List.class);
            String msg = formatShowFilter(showFieldList, iDataModel);
            evt.setFormatedFilterString(msg);
        }
    }

    /**
     * Builds "Name: value" parts joined by ";  ", e.g. "Org: A;  Period: yyyy-MM". Fields whose
     * description is empty are skipped.
     */
    private String formatShowFilter(List<String> fields, IDataModel model) {
        StringBuilder msg = new StringBuilder();
        FieldEdit fieldEdit;
        Object value;
        Object valDesc;
        BindingContext bindingContext = new BindingContext(model.getDataEntity());
        for (String field : fields) {
            fieldEdit = getView().getControl(field);
            if (fieldEdit != null) {
                value = fieldEdit.getBindingValue(bindingContext);
                valDesc = getValueDesc(value, fieldEdit.getProperty());
                if (valDesc != null && org.apache.commons.lang.StringUtils.isNotEmpty(valDesc.toString())) {
                    if (msg.length() > 0) {
                        msg.append(";  ");
                    }
                    msg.append(fieldEdit.getProperty().getDisplayName()).append(':').append(' ').append(valDesc);
                }
            } else {
                // If any listed field has no edit control, the whole summary is null, not a
                // partial string.
                return null;
            }
        }
        return msg.toString();
    }

    /**
     * Turns a bound filter value into display text. Null gives "", and the type of property
     * chooses the branch.
     */
    private Object getValueDesc(Object value, IDataEntityProperty prop) {
        Object valDesc = "";
        if (value == null) {
            return valDesc;
        }
        if (prop instanceof BasedataProp || prop instanceof MulBasedataProp) {
            // Multi-select values are a list of arrays whose index 1 holds the display text.
            // Non-empty texts are joined with ";".
            if (value instanceof ArrayList) {
                List<String> valueDescList = new ArrayList<>();
                for (Object valueArray : (List) value) {
                    Object[] valArray = (Object[]) valueArray;
                    String newValueDesc = null;
                    if (valArray.length >= 2) {
                        newValueDesc = valArray[1] == null ? "" : valArray[1].toString();
                    }
                    if (kd.bos.util.StringUtils.isNotEmpty(newValueDesc)) {
                        valueDescList.add(newValueDesc);
                    }
                }
                valDesc = String.join(";", valueDescList);
            } else {
                Object[] valArray;
                // A single basedata value is one such array; arrays shorter than two keep the ""
                // description.
                valArray = (Object[]) value;
                if (valArray.length >= 2) {
                    valDesc = valArray[1] == null ? "" : valArray[1].toString();
                }
            }
        } else if (prop instanceof ComboProp) {
            ComboProp comboProp = (ComboProp) prop;
            // Combo values are shown as the item found by the stored value's string.
            valDesc = comboProp.getItemByName(value.toString());
        } else if (prop instanceof DateProp || prop instanceof DateTimeProp) {
            // Date values are expected as strings and shown only to the month, as yyyy-MM.
            valDesc = DateUtils.format(DateUtils.stringToDate((String) value), "yyyy-MM");
        } else if (prop instanceof BooleanProp) {
            // Boolean values are shown as localized yes or no text.
            valDesc = Boolean.parseBoolean(value.toString()) ? ResManager.loadKDString("是", "SsbProcessQueryRptPlugin_3", "taxc-tctsa-formplugin", new Object[0])
                    : ResManager.loadKDString("否", "SsbProcessQueryRptPlugin_4", "taxc-tctsa-formplugin", new Object[0]);
        } else {
            valDesc = value;
        }
        return valDesc;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        // Order matters: the saved layout is cleared before columns are moved, and the filters are
        // rebuilt before the base query reads them.
        this.clearUserSetting();
        createDynamicCol();
        this.getView().setVisible(Boolean.TRUE, "flexpanelap");
        createTrueQFilterList(queryParam);
        super.beforeQuery(queryParam);
    }

    private void createTrueQFilterList(ReportQueryParam queryParam) {
        List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
        // Existing group and org items are removed first, so each query carries exactly one of
        // each.
        itemInfos.removeIf(item -> item.getPropName().equals("group") || item.getPropName().equals(SsbProcessQueryConstant.ORG));
        FilterItemInfo dimensionInfo = new FilterItemInfo();
        dimensionInfo.setPropName("group");
        dimensionInfo.setValue(this.getModel().getValue("group"));
        queryParam.getFilter().getFilterItems().add(dimensionInfo);
        DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) this.getView().getModel().getValue(SsbProcessQueryConstant.ORG);
        List<Long> orgids;
        // The default org cache entry must be present even when orgs are selected; if it is empty,
        // the query throws.
        if (EmptyCheckUtils.isEmpty(this.getPageCache().get(DEFAULT_ORGS))) {
            throw new KDBizException("user no right");
        }
        if (EmptyCheckUtils.isEmpty(dynamicObjects)) {
            // With no orgs selected, the cached list is split on commas and parsed, e.g. "101,102"
            // becomes [101, 102]. A non-numeric entry throws.
            orgids = Arrays.stream(this.getPageCache().get(DEFAULT_ORGS).split(",")).map(v -> Long.parseLong(v)).collect(Collectors.toList());
        } else {
            // Each selected row holds the org object at index 1, whose id is collected.
            orgids = dynamicObjects.stream().map(v -> v.get(1)).map(v -> ((DynamicObject) v).getLong("id")).collect(Collectors.toList());
        }
        FilterItemInfo org = new FilterItemInfo();
        org.setPropName(SsbProcessQueryConstant.ORG);
        org.setValue(orgids);
        queryParam.getFilter().getFilterItems().add(org);
    }

    private void showDeclarePageCCXWS(String type, FormShowParameter param, Map<String, Object> customParams, String billstatus, String declarestatus, String dataType, DynamicObject reportObject) {
        TemplateEnum templateEnum = TemplateEnum.getEnumByDeclareType(type);
        // Declared records and records of datatype "2" open read-only with a serialised request.
        // Of these, datatype "2" with billstatus "A" goes to the import edit form.
        if ("declared".equals(declarestatus) || "2".equals(dataType)) {
            if ("2".equals(dataType) && "A".equals(billstatus)) {
                param.setFormId("tcret_declare_import_edit");
            } else {
                param.setFormId(templateEnum.getDeclareShowPage());
            }
            param.setCaption(TemplateTypeConstant.getNsrtypemap().get(type) + DeclareConstant.getDeclaredDatdCn());
            DeclareRequestModel requestModel = new DeclareRequestModel();
            // Org id comes from the string put under ORGID_KEY in hyperLinkClick, and the period
            // comes from the report record's own dates.
            requestModel.setOrgId(Long.parseLong((String) customParams.get(ORGID_KEY)));
            requestModel.setTemplateType("ccxws");
            requestModel.setId(reportObject.getLong("id"));
            requestModel.setSkssqq(DateUtils.format(reportObject.getDate("skssqq")));
            requestModel.setSkssqz(DateUtils.format(reportObject.getDate("skssqz")));
            requestModel.setOperation("read");
            requestModel.setRefresh(false);
            // Declare month reuses the declaration date string from the parameters. maindataid
            // must be present, or toString fails.
            requestModel.addBusinessValue("declaremonth", (String) customParams.get("skssqq"));
            requestModel.addBusinessValue("maindataid", customParams.get("maindataid").toString());
            String templateid = reportObject.getString("templateid");
            // The template id is set only when the record has a non-empty one.
            if (StringUtil.isNotEmpty(templateid)) {
                requestModel.setTemplateId(Long.valueOf(templateid));
            }
            // The request model reaches the opened form as JSON under declareRequestData.
            customParams.put("declareRequestData", SerializationUtils.toJsonString(requestModel));
        } else {
            // Any other status opens the editable declare page without request data.
            param.setFormId(templateEnum.getDeclarePage());
        }
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(param);
    }
}
