/*
 * Drives a tax analysis report form by filling its filter defaults, checking them before a query,
 * rewriting the filter items that reach the query, and shaping the result columns. The filter
 * model fields "orgs", "startdate", "enddate", "taxtype", "isshow" and "dimension" are the state
 * its handlers share. Before each query, the saved grid layout is cleared, the panel "flexpanelap"
 * is shown, and the org and tax type filter items are rewritten before the base class runs. Column
 * visibility then follows the selected tax types, and the filter summary line is built from the
 * fields that the report filter control lists.
 */
package kd.taxc.tctsa.report.taxanalysis;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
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
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.BindingContext;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.tctsa.common.enums.TaxTypeReportIdEnum;
import kd.taxc.tctsa.common.enums.TaxrateQueryContainerEnum;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.tctsa.common.json.JsonUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.OrgUtils;

import org.apache.commons.lang.StringUtils;

public class TaxAnalysisRptPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {


    /**
     * Field keys of the start and end date filter fields, read by verifyQuery and written by
     * setDefaultDate.
     */
    private static final String START_DATE = "startdate";
    private static final String END_DATE = "enddate";

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        // Cells whose formatted text is "-" or the literal "null" are shown blank.
        if ("-".equals(event.getFormatValue()) || "null".equals(event.getFormatValue())) {
            event.setFormatValue("");
        }
    }


    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // A reset empties the filter, so the default dates are filled back in to keep the required
        // date range present.
        if ("reset".equals(afterDoOperationEventArgs.getOperateKey())){
            setDefaultDate();
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
    	// With no org selected, the query is blocked without any message, unlike the date checks
    	// below.
    	Object orgs = getModel().getValue("orgs");
        if(EmptyCheckUtils.isEmpty(orgs)){
        	return false;
        }
        Date startDate = (Date) getModel().getValue(START_DATE);
        Date endDate = (Date) getModel().getValue(END_DATE);

        if (EmptyCheckUtils.isEmpty(startDate) || EmptyCheckUtils.isEmpty(endDate)) {
            getView().showErrorNotification(ResManager.loadKDString("起止日期必须同时维护。", "TaxAnalysisRptPlugin_0", "taxc-tctsa-report", new Object[0]));
            return false;
        }
        // Checks whole months, not days; see validateDate.
        Boolean result = validateDate(startDate,endDate);
        if (!result) {
            getView().showErrorNotification(ResManager.loadKDString("月份选择不符合要求，开始月份不能大于结束月份。", "TaxAnalysisRptPlugin_1", "taxc-tctsa-report", new Object[0]));
            return false;
        }



        return super.verifyQuery(queryParam);

    }

    /**
     * Widens end to the last day of its month and start to the first day of its month before
     * comparing, so a start on the 20th and an end on the 5th of the same month passes, while any
     * start in a later month than the end fails. If the end month cannot be resolved (null), the
     * check is skipped and the range is accepted.
     */
    private boolean validateDate(Date start, Date end) {

        Date enddate = DateUtils.getLastDateOfMonth(end);
        if (null != enddate) {
            Date startdate = DateUtils.getFirstDateOfMonth(start);
            if (startdate.after(enddate)) {
                return false;
            }
        }
        return true;
    }


















    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Changing "dimension" refreshes the whole view, which also rebuilds the columns shaped in
        // afterCreateColumn.
        String name = e.getProperty().getName();
        if ("dimension".equals(name)) {
            getView().refresh();
        }
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        //税务组织默认查所有有权限的纳税人组织
        OrgServiceHelper.initOrgArr(getView(), true);
        setDefaultDate();
    }
    /**
     * Start is the first day of the current year and end comes from getLastDateOfMonth2 on today;
     * called both on first load and after a reset.
     */
    private void setDefaultDate() {
        // 默认展示当前年1月到当前月的数据
        getView().getModel().setValue(START_DATE, DateUtils.getFirstDateOfYear(new Date()));
        getView().getModel().setValue(END_DATE, DateUtils.getLastDateOfMonth2(new Date()));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The panel "flexpanelap" stays hidden on a new form until beforeQuery shows it, so it
        // appears only once a query has run.
        OrgServiceHelper.initOrgArr(getView(), true);
        getView().setVisible(false, "flexpanelap");

    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
    }

    @Override
    public void registerListener(EventObject e) {
        // 超链接监听
        final ReportList reportlist = (ReportList) this.getView().getControl("reportlistap");
        // Registers this plugin for hyperlink clicks on the report list and item clicks on the
        // toolbar, and limits the org field's F7 picker through orgAddBeforeF7SelectListener.
        reportlist.addHyperClickListener(this);
        addItemClickListeners("toolbarap");
        MulBasedataEdit org = this.getView().getControl(TaxrateQueryContainerEnum.ORG.getCode());
        org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);
    }

    /**
     * Restricts the org picker to the taxpayer main orgs that the current user has permission on.
     * If the service returns no result or an empty list, the method returns before adding any id
     * filter, so the picker keeps its unfiltered list.
     */
    public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent event) {
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        formShowParameter.setCustomParam("orgViewSchemeNumber", "40");
        formShowParameter.getCustomParams().put("orgFuncId", "40");
        formShowParameter.setCaption(ResManager.loadKDString("税务组织", "TaxAnalysisRptPlugin_2", "taxc-tctsa-report", new Object[0]));
        TaxResult<List<Long>> result = TaxcCombineDataServiceHelper.queryTaxcMainOrgIdsByTaxpayerWithPerm(RequestContext.get().getCurrUserId());
        List<Long> orgIds = new ArrayList<>(16);
        if (EmptyCheckUtils.isNotEmpty(result) && EmptyCheckUtils.isNotEmpty(result.getData())) {
            orgIds = result.getData();
        }
        if (CollectionUtils.isEmpty(orgIds)) {
            return;
        }
        QFilter orgIdsFilter = new QFilter("id", "in", orgIds);
        formShowParameter.getListFilterParameter().getQFilters().add(orgIdsFilter);
    }

    /**
     * 清除用户设置
     */
    private void clearUserSetting() {
        // The key is built as formId plus "_reportlistap_gridConfig"; for a formId "x" it is
        // "x_reportlistap_gridConfig". The current user id string must parse as a long.
        String formId = (String) this.getView().getFormShowParameter().getCustomParams().get("formId");
        String configKey = formId + "_reportlistap_gridConfig";
        UserConfigServiceHelper.clearSetting(Long.parseLong(RequestContext.get().getUserId()), configKey);
    }

    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        ReportQueryParam queryparam = getQueryParam();
        Map<String, Object> map = queryparam.getCustomParam();
        String isVisble = map != null ? (String) map.get("isVisble") : "1";
        // The flag decides below whether all matching columns of a tax show or only those with the
        // "bq" prefix.
        Boolean isshow = (Boolean) this.getView().getModel().getValue("isshow");
        // 只显示所选税种对应的列
        DynamicObjectCollection selectedTaxtypes = (DynamicObjectCollection) this.getView().getModel().getValue("taxtype");
        // Distinct ids of the selected tax types, read through each multi-select row's
        // "fbasedataid" object.
        List<Long> finalTypeList = selectedTaxtypes.stream().map(v -> v.getDynamicObject("fbasedataid").getLong("id")).distinct().collect(Collectors.toList());

        List<String> nameList = new ArrayList<>(16);

        // An empty selection falls back to the full tax type id list from the enum, the same list
        // createTrueQFilterList fills into an empty tax type filter.
        if (finalTypeList.size()==0) {
            finalTypeList = TaxTypeReportIdEnum.getAllPashTaxTypeIds();
        }
        for (long taxtypeId : finalTypeList) {
            String name = TaxTypeReportIdEnum.getTaxNameByType(taxtypeId);
            nameList.add(name);
        }


        // Only top-level columns and the direct children of top-level groups are examined; deeper
        // nesting is left as it is.
        List<AbstractReportColumn> list = event.getColumns();
        Iterator<AbstractReportColumn> abstractReportColumnIterator = list.iterator();

        while (abstractReportColumnIterator.hasNext()) {
            AbstractReportColumn abstractReportColumn = abstractReportColumnIterator.next();
            if (abstractReportColumn instanceof ReportColumnGroup) {
                ReportColumnGroup reportColumnGroup = (ReportColumnGroup) abstractReportColumn;
                List<AbstractReportColumn> abstractReportColumnList = reportColumnGroup.getChildren();
                for (AbstractReportColumn column : abstractReportColumnList) {
                    if (column instanceof ReportColumn) {
                        ReportColumn columnson = (ReportColumn) column;
                        // Each child column starts hidden and is shown only on a match. A child
                        // field key must contain an underscore, because its second
                        // underscore-separated part is compared with the tax names.
                        columnson.setHide(true);
                        for (String name : nameList) {
                            // With the flag set, a key such as "bq_N" or "sq_N" is shown for tax
                            // name N; without it, only "bq_N" is shown, at a fixed width of 100px.
                            if (isshow) {
                                String columnsonFieldKey = columnson.getFieldKey();
                                String taxName = columnsonFieldKey.split("_")[1];
                                if (name.equals(taxName)) {
                                    columnson.setHide(false);
                                    break;
                                }

                            } else {
                                String columnsonFieldKey = columnson.getFieldKey();
                                String taxName = columnsonFieldKey.split("_")[1];
                                String prefix = columnsonFieldKey.split("_")[0];
                                if (name.equals(taxName) && "bq".equals(prefix)) {
                                    columnson.setHide(false);
                                    columnson.setWidth(new LocaleString("100px"));
                                    break;
                                }
                            }
                        }
                    }

                }
            }

            if (abstractReportColumn instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn) abstractReportColumn;
                String field = reportColumn.getFieldKey();
                // The top-level "issumline" column is always hidden.
                if ("issumline".equals(field)) {
                    reportColumn.setHide(true);
                }

            }

        }
    }


    @Override
    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
        super.formatDisplayFilterField(evt);
        //格式化显示过滤条件，如界面配置显示
        IDataModel iDataModel = getView().getModel();
        ReportFilter reportFilter = (ReportFilter) this.getView().getControl("reportfilterap");
        // A JSON list of the field keys that the filter control is set to show.
        String showFields = reportFilter.getShowFilterFields();
        // With no configured fields, the formatting left by the base class is kept.
        if (StringUtils.isNotBlank(showFields)) {
            List<String> showFieldList = (List<String>) JsonUtil.fromJson(showFields, List.class);
            //过滤条件名展示
            String msg = formatShowFilter(showFieldList, iDataModel);
            evt.setFormatedFilterString(msg);

        }
    }

    /**
     * Builds "Display name: value" segments joined by ";  ", skipping fields whose value
     * description is empty. If any listed field has no edit control on the view, the whole result
     * is null, and that null is passed to setFormatedFilterString.
     */
    private String formatShowFilter(List<String> fields, IDataModel model) {
        StringBuilder msg = new StringBuilder();
        // All field values are read from the same current data entity of the model.
        BindingContext bindingContext = new BindingContext(model.getDataEntity());

        for (String field : fields) {
            FieldEdit fieldEdit = this.getView().getControl(field);
            if (fieldEdit == null) {
                return null;
            }
            Object value = fieldEdit.getBindingValue(bindingContext);
            Object valDesc = getValueDesc(value, fieldEdit.getProperty());
            if (valDesc == null || !StringUtils.isNotEmpty(valDesc.toString())) {
                continue;
            }
            if (msg.length() > 0) {
                msg.append(";  ");
            }
            msg.append(fieldEdit.getProperty().getDisplayName()).append(':').append(' ').append(valDesc);
        }

        return msg.toString();
    }

    /**
     * Turns a bound value into display text by property type: combo values become their item,
     * booleans a localized yes or no, dates a year and month, and basedata values the name held at
     * index 1 of their array. A null value gives the empty string.
     */
    private Object getValueDesc(Object value, IDataEntityProperty prop) {
        Object valDesc = "";
        if (value == null) {
            return valDesc;
        } else {
            if (!(prop instanceof BasedataProp) && !(prop instanceof MulBasedataProp)) {
                if (prop instanceof ComboProp) {
                    valDesc = ((ComboProp) prop).getItemByName(value.toString());
                } else if (!(prop instanceof DateProp) && !(prop instanceof DateTimeProp)) {
                    if (prop instanceof BooleanProp) {
                        valDesc = Boolean.parseBoolean(value.toString()) ? ResManager.loadKDString("是", "TaxAnalysisRptPlugin_3", "taxc-tctsa-report", new Object[0]) : ResManager.loadKDString("否", "TaxAnalysisRptPlugin_4", "taxc-tctsa-report", new Object[0]);
                    } else {
                        valDesc = value;
                    }
                } else {
                    // The date value must arrive as a String here; it is shown to month precision,
                    // matching the month-based check in validateDate.
                    valDesc = DateUtils.format(DateUtils.stringToDate((String) value), "yyyy-MM");
                }
            } else if (value instanceof ArrayList) {
                List<String> valueDescList = new ArrayList<>();
                for (Object valueArray : (List) value) {
                    Object[] valArray = (Object[]) valueArray;
                    if (valArray.length >= 2) {
                        String newValueDesc = valArray[1] == null ? "" : valArray[1].toString();
                        if (kd.bos.util.StringUtils.isNotEmpty(newValueDesc)) {
                            valueDescList.add(newValueDesc);
                        }
                    }
                }
                valDesc = String.join(";", valueDescList);
            } else {
                // A single basedata value must be an array; when it has fewer than two entries the
                // description stays "".
                Object[] valArray = (Object[]) value;
                if (valArray.length >= 2) {
                    valDesc = valArray[1] == null ? "" : "" + valArray[1];
                }
            }
            return valDesc;
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        //清除用户设置，解决动态列表格问题
        clearUserSetting();
        this.getView().setVisible(true, "flexpanelap");
        //赋予正确的查询参数
        createTrueQFilterList(queryParam);
        super.beforeQuery(queryParam);

    }


    /**
     * Edits the query's filter items in place; only the org and tax type items are touched.
     */
    private void createTrueQFilterList(ReportQueryParam queryParam) {
        List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
        DynamicObjectCollection orgs = getOrgList();
        //避免无权限纳税组织的查询
        List<Long> orgsList = new ArrayList<>(16);
        // When getOrgList returns null the permitted list stays empty, so the intersection below
        // empties any selected org list.
        if (orgs != null) {
            // Permitted rows carry their id in "orgid", while the selected orgs below carry it in
            // "id".
            orgsList = orgs.stream().map(v -> v.getLong("orgid")).distinct().collect(Collectors.toList());
        }
        for (FilterItemInfo itemInfo : itemInfos) {
            if (TaxrateQueryContainerEnum.ORG.getCode().equals(itemInfo.getPropName())) {
                //orgs权限问题
                Object value = itemInfo.getValue();
                // Only a DynamicObjectCollection value is narrowed; an org value of any other type
                // passes through unchanged.
                if (value instanceof DynamicObjectCollection) {
                    DynamicObjectCollection orgcolls = (DynamicObjectCollection) itemInfo.getValue();
                    List<Long> selectedorgs = orgcolls.stream().map(s -> s.getLong("id")).collect(Collectors.toList());
                    //两者取交集
                    List<Long> ids = selectedorgs.stream().filter(orgsList::contains).collect(Collectors.toList());
                    itemInfo.setValue(ids);
                }
                continue;
            }

            if (TaxrateQueryContainerEnum.TAX_TYPE.getCode().equals(itemInfo.getPropName())) {
                //如果税种为空补全税种,体现税种字段的顺序
                Object value = itemInfo.getValue();
                // An empty tax type filter is replaced by every id in the enum list, so a query
                // with no tax type chosen covers all of them.
                if (EmptyCheckUtils.isEmpty(value)) {
                    itemInfo.setValue(TaxTypeReportIdEnum.getAllPashTaxTypeIds());
                }
            }

        }


    }

    /**
     * 获取当前用户有权限的组织，并经 OrgUtils.filterNonTaxPayerOrg 过滤
     */
    private DynamicObjectCollection getOrgList() {
        // Returns null rather than an empty collection when the user has no permitted orgs;
        // createTrueQFilterList handles that null.
        List<Long> orgIds = OrgServiceHelper.getOrgListHasPermission(getView());
        if (CollectionUtils.isEmpty(orgIds)) {
            return null;
        }
        return OrgUtils.filterNonTaxPayerOrg(orgIds, null);

    }
}
