/*
 * Form plugin for a temporary reporting item bill. The user picks organizations and labels through
 * modal lookup lists and enters report items and a date range. After a successful "save2"
 * operation, the form writes one task record per organization to tctsa_report_dtask_bill. Org and
 * label picks come back through closedCallBack, keyed by the action ids "selectorg" and
 * "tctb_label_window", which rebuild the orgentity and labelentity entries. Removing an org, by
 * deleting a row or by reselecting, is blocked when that org already has a task for this bill
 * number with submitstatus "1". Save checks in beforeDoOperation run first; afterDoOperation then
 * compares existing tasks with the current org set, deleting tasks for dropped orgs and creating
 * tasks only for added ones.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.operate.Save;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.OrgUtils;
import kd.taxc.tctsa.common.util.StringUtil;

public class TempReportItemPlugin  extends AbstractFormPlugin {

    /**
     * Form id of the organization list opened by showOrgTreeList, used both to build the list and
     * as its form id.
     */
    private static final String RISK_ASSIGN_ORG = "tctrc_risk_assign_org";
    private static final String LABEL_ADDLABEL = "label_addlabel";
    private static final String TCTSA_REPORT_DTASK_BILL = "tctsa_report_dtask_bill";
    private static final String ORGENTITY = "orgentity";
    private static final String TEMPITEMS = "tempitems";
    /**
     * Label entry on the task bill, filled from this form's LABELENTITY rows in
     * saveSummaryGroupData.
     */
    private static final String ENTRYENTITY1 = "entryentity1";
    private static final String LABELENTITY = "labelentity";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The add-org and view-org actions each register three controls (a flex container, a
        // vector icon and a label), so click must test the type and key of each.
        this.addClickListeners(LABEL_ADDLABEL, "flex_addorg", "vector_addorg", "label_addorg", "flex_vieworg", "vector_vieworg", "label_vieworg", "vectorap3");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // New bills default the start date to the first day of the current year, as computed by
        // DateUtils.
        getModel().setValue("start", DateUtils.getFirstDateOfYear(new Date()));
    }

    @Override
    public void click(EventObject evt)  { //点击事件
        Object source = evt.getSource();
        if (source instanceof Control){
            // This key check ignores case, while the org checks below use exact equals.
            if (LABEL_ADDLABEL.equalsIgnoreCase(((Control) evt.getSource()).getKey())){
                showLabelSelect();
            }
        }
        // Each instanceof test comes before its cast, so a source of another type simply yields
        // false instead of a ClassCastException.
        boolean isAddOrg = (source instanceof Vector && "vector_addorg".equals(((Vector) source).getKey()))
                || (source instanceof Container && "flex_addorg".equals(((Container) source).getKey()))
                || (source instanceof Label && "label_addorg".equals(((Label) source).getKey()));
        boolean isViewOrg = (source instanceof Vector && "vector_vieworg".equals(((Vector) source).getKey()))
                || (source instanceof Container && "flex_vieworg".equals(((Container) source).getKey()))
                || (source instanceof Label && "label_vieworg".equals(((Label) source).getKey()));
        // Both actions share one method, and the flag switches it between editable selection and
        // read-only viewing.
        if (isAddOrg || isViewOrg) { //点击添加组织或查看已选组织时
            this.showOrgTreeList(isAddOrg);//显示组织列表
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // Only rows of the org entry are checked; deletes in other entries pass through.
        if (e.getEntryProp().getName().equals(ORGENTITY)){
            int[] selectRowIndexs = e.getRowIndexs();
            for (int selectRowIndex : selectRowIndexs) {
                // Reads the single row at this index as a one-element array.
                DynamicObject[] selectRow = this.getModel().getEntryEntity(ORGENTITY, selectRowIndex, selectRowIndex + 1);
                String id = selectRow[0].getString("orgid.id");
                String billno = (String)getModel().getValue("billno");
                //以下为校验组织是否已提交填报任务，已提交任务不能再被删除
                if (StringUtil.isNotEmpty(id)){
                    // Matches tasks on this org and this form's bill number; the id string is
                    // parsed to a long, so it must be numeric.
                    QFilter filter = new QFilter("orgfield", QCP.equals, Long.parseLong(id));
                    filter.and(new QFilter("billno",QCP.equals,billno));
                    DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(TCTSA_REPORT_DTASK_BILL, "submitstatus", new QFilter[]{filter});
                    for (DynamicObject dynamicObject : dynamicObjectCollection) {
                        if ("1".equals(dynamicObject.get("submitstatus"))){
                            // Cancelling and then throwing aborts the whole delete, so none of the
                            // selected rows is removed if any one of them has a submitted task.
                            e.setCancel(true);
                            throw new KDBizException(String.format(ResManager.loadKDString("组织移除失败：该组织已提交了临时填报任务。", "TempReportItemPlugin_7", "taxc-tctsa-formplugin", new Object[0])));
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a modal multi-select lookup of enabled labels, with the labels already in labelentity
     * preselected; the picks come back in closedCallBack under the action id "tctb_label_window".
     */
    private void showLabelSelect(){
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("tctb_label_window");//返回列表窗口
        showParameter.setBillFormId("tctb_label_group");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setMultiSelect(true);
        showParameter.setShowTitle(false);
        showParameter.setLookUp(true);
        showParameter.getListFilterParameter().setFilter(new QFilter("enable" , "=" , "1"));
        //回填数据
        DynamicObjectCollection labelentity = getModel().getEntryEntity(LABELENTITY);
        ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
        for ( DynamicObject entity : labelentity){
            ListSelectedRow row = new ListSelectedRow();
            DynamicObject label = entity.getDynamicObject("labelid");
            // Rows whose label field is empty are not preselected.
            if(null != label) {
                row.setName(label.getString("name"));
                row.setNumber(label.getString("number"));
                row.setPrimaryKeyValue(label.get("id"));
                listSelectedRowCollection.add(row);//回填数据
            }
        }

        StyleCss sc = new StyleCss();
        sc.setHeight("610px");
        sc.setWidth("960px");
        showParameter.getOpenStyle().setInlineStyleCss(sc);
        showParameter.setListSelectedRowCollection(listSelectedRowCollection);
        // The callback action id is the same string as the form id, and closedCallBack matches on
        // it.
        CloseCallBack closeCallBack = new CloseCallBack(this, "tctb_label_window");
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        Object returnData = evt.getReturnData();
        //选择组织弹框回调事件
        if ("selectorg".equals(evt.getActionId())) {
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
            //listSelectedRows数据获取
            if (listSelectedRows != null) {
                List<String> orgList = new ArrayList<>();
                for (ListSelectedRow listSelectedRow : listSelectedRows){
                    // The returned primary keys are org-structure pkids; the next step maps them
                    // to org ids, which reverses the mapping done in showOrgTreeList.
                    orgList.add(String.valueOf(listSelectedRow.getPrimaryKeyValue()));
                }
                //orgList转换为统一id
                orgList = OrgUtils.getOrgIdByStructurePkids(orgList);
                DynamicObjectCollection orgCollection = getModel().getEntryEntity(ORGENTITY);
                List<String> orgnowList = orgCollection.stream().map(a -> a.getString("orgid.id")).collect(Collectors.toList());//已选组织

                //筛选获得的待移除的组织列表
                List<String> resultDelete =  new ArrayList<>();
                List<String> notdeleteList = new ArrayList<>();
                // Computes orgs currently in the entry minus those returned. For example, with
                // current [A,B,C] and returned [B,D], only A and C are checked for submitted
                // tasks.
                resultDelete.addAll(orgnowList);
                resultDelete.removeAll(orgList);
                //以下为校验组织是否已提交填报任务，已提交任务不能再被删除
                String billno = (String)getModel().getValue("billno");
                for (String org : resultDelete){
                    QFilter filter = new QFilter("orgfield", QCP.equals, Long.parseLong(org));
                    filter.and(new QFilter("billno",QCP.equals,billno));
                    DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(TCTSA_REPORT_DTASK_BILL, "submitstatus,orgfield.name as name", new QFilter[]{filter});
                    for (DynamicObject dynamicObject : dynamicObjectCollection) {
                        if ("1".equals(dynamicObject.get("submitstatus"))){
                            notdeleteList.add(dynamicObject.getString("name"));
                        }
                    }
                }
                // The exception is thrown before the entry is touched, so the old rows stay when
                // any removed org has a submitted task; all blocked org names are joined with
                // commas into one message.
                if (notdeleteList.size() > 0){
                    throw new KDBizException(String.format(ResManager.loadKDString("组织移除失败：【%s】已提交了临时填报任务。", "TempReportItemPlugin_6", "taxc-tctsa-formplugin", new Object[0]),String.join(",",notdeleteList)));
                }

                // The entry is rebuilt from scratch in the order returned, so a reselection fully
                // replaces the previous org set.
                getModel().deleteEntryData(ORGENTITY);
                for (String org : orgList) {//循环获取orgList的内容并赋值到对应属性字段上
                    int index = getModel().createNewEntryRow(ORGENTITY);
                    getModel().setValue("orgid", org, index);
                }
            }
        } else if ("tctb_label_window".equals(evt.getActionId())){
                ListSelectedRowCollection labels = (ListSelectedRowCollection) evt.getReturnData();
                // A null return leaves the existing labels unchanged; otherwise the label entry is
                // replaced wholesale.
                if (labels != null) {
                    getModel().deleteEntryData(LABELENTITY);
                    for (ListSelectedRow selectedRow : labels) {
                        int index = getModel().createNewEntryRow(LABELENTITY);
                        getModel().setValue("labelid", selectedRow.getPrimaryKeyValue(), index);
                    }
                }
        }
    }


    /**
     * Opens the org list as a modal. Add mode lists main orgs for selection. View mode shows only
     * the orgs already in the entry, in browse status. Both modes show only enabled orgs within
     * the default tax org structure view.
     */
    public void showOrgTreeList(boolean isAddOrg){
        ListShowParameter parameter = ShowFormHelper.createShowListForm(RISK_ASSIGN_ORG, true, 2);//创建展示列表

        //选择组织回填数据
        parameter.setFormId(RISK_ASSIGN_ORG);
        parameter.setParentPageId(this.getView().getPageId());
        parameter.getOpenStyle().setShowType(ShowType.Modal);

        StyleCss sc = new StyleCss();
        sc.setHeight("660px");
        sc.setWidth("1200px");

        parameter.getOpenStyle().setInlineStyleCss(sc);

        /**
         * 回填数据
         */
        DynamicObjectCollection orgEntity = getModel().getEntryEntity(ORGENTITY);
        ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();
        List<Long> selectedOrgs = new ArrayList<>();
        // With an empty entry nothing is preselected, and selectedOrgs stays empty, so view mode
        // filters on an empty id list.
        if (null != orgEntity && orgEntity.size() != 0){
            List<String> orgList = new ArrayList<>();
            for (DynamicObject dynamicObject : orgEntity) {
                orgList.add(dynamicObject.getDynamicObject("orgid").getString("id"));
            }
            // The list rows are keyed by structure pkids, so entry org ids are converted before
            // preselecting; each pkid is also parsed to a long for the view-mode id filter.
            orgList = OrgUtils.getStructurePkidsByOrgId(orgList);
            for (String orgid : orgList){
                ListSelectedRow row = new ListSelectedRow();
                row.setPrimaryKeyValue(orgid);
                listSelectedRowCollection.add(row);//回填数据
                selectedOrgs.add(Long.parseLong(orgid));
            }
        }
        parameter.setListSelectedRowCollection(listSelectedRowCollection);

        List<QFilter> filters = parameter.getListFilterParameter().getQFilters();
        if(isAddOrg) { //添加组织时
            parameter.setCustomParam("title", ResManager.loadKDString("选择组织", "TempReportItemPlugin_1", "taxc-tctsa-formplugin", new Object[0])); //title显示选择组织
            List<Long> list = OrgServiceHelper.queryMainOrgListByCondition();
            filters.add(new QFilter("org.id", QCP.in, list));
        } else{
            parameter.setCustomParam("title", ResManager.loadKDString("已选组织", "TempReportItemPlugin_2", "taxc-tctsa-formplugin", new Object[0]));//title显示已选组织
            filters.add(new QFilter("id", QCP.in, selectedOrgs));
            // 设置组织表单为浏览状态
            parameter.setStatus(OperationStatus.VIEW);
        }
        filters.add(new QFilter("enable", QCP.equals, "1"));//只显示已启用组织
        // 组织架构-过滤视图获取默认视图条件
        filters.add(OrgUtils.getDefaultTaxOrgStructureViewQfilter());
        // Both modes return through "selectorg", so closedCallBack handles whatever this list
        // returns.
        parameter.setCloseCallBack(new CloseCallBack(this,"selectorg"));
        this.getView().showForm(parameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) { //操作之前校验
        super.beforeDoOperation(args);
        if(args.getSource() instanceof Save) { //此事件为保存事件
            //校验填报时间
            if(null!=getModel().getValue("end") && null!=getModel().getValue("start")) {
                Date start = (Date) getModel().getValue("start");
                Date end = (Date) getModel().getValue("end");
                if (end.before(start)) { //填报时间止不能在填报时间起之前，在之前则提示并取消
                    args.setCancel(true);
                    String errMsg = ResManager.loadKDString( "填报时间止不能在填报时间起之前。", "TempReportItemPlugin_3", "taxc-tctsa-formplugin", new Object[0]);
                    this.getView().showTipNotification(errMsg);
                    return;
                }
            }
            if(0==getModel().getEntryRowCount(ORGENTITY)) {
                args.setCancel(true);
                String errMsg = ResManager.loadKDString( "请设置组织被共享范围。", "TempReportItemPlugin_4", "taxc-tctsa-formplugin", new Object[0]);
                this.getView().showTipNotification(errMsg);
                return;
            }
            if(0 == getModel().getEntryRowCount(TEMPITEMS)) {
                args.setCancel(true);
                String errMsg = ResManager.loadKDString( "请设置填报事项。", "TempReportItemPlugin_5", "taxc-tctsa-formplugin", new Object[0]);
                this.getView().showTipNotification(errMsg);
                return;
            }
        }
        //设置填报事项总数
        getModel().setValue("count",getModel().getEntryRowCount(TEMPITEMS));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
       // Only a successful "save2" operation generates or adjusts tasks.
       if (args.getOperateKey().equals("save2")&&args.getOperationResult().isSuccess()){

           List<DynamicObject> summaryGroupDataList = new ArrayList<>();
           MainEntityType entityType = EntityMetadataCache.getDataEntityType(TCTSA_REPORT_DTASK_BILL);
           DynamicObjectCollection labelsCollection = getModel().getEntryEntity(LABELENTITY);
           DynamicObjectCollection tempitemsCollection = getModel().getEntryEntity(TEMPITEMS);
           DynamicObjectCollection orgsCollection = getModel().getEntryEntity(ORGENTITY);
           // A set, so duplicate org rows yield one task.
           Set<Long> orgids = new HashSet<>();
           for (DynamicObject orgs : orgsCollection){
               orgids.add(((DynamicObject) orgs.get("orgid")).getLong("id"));
           }

           // Existing tasks are linked to this bill through sbbid holding the bill's id.
           QFilter qFilter = new QFilter("sbbid", "=", getModel().getValue("id"));
           DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(TCTSA_REPORT_DTASK_BILL, "id,sbbid,orgfield,billno,modifydate,modifier", new QFilter[]{qFilter});

           //如果填报任务已存在，按组织差异增删任务
           if (dynamicObjects.size() >0 ){
               // The grouping keys give the distinct org ids that already have tasks.
               Set<Long> orgfields = dynamicObjects.stream().collect(Collectors.groupingBy(s -> ((Long) s.getLong("orgfield")))).keySet();//填报任务已存在组织
               // 定义新旧集合的差异值
               Set<Long> resultDelete = new HashSet<>();
               Set<Long> resultAdd = new HashSet<>();
               //以resultDelete筛选获得的待删除的列表
               resultDelete.addAll(orgfields);
               resultDelete.removeAll(orgids);
               //以resultAdd筛选获得的待添加的列表
               resultAdd.addAll(orgids);
               resultAdd.removeAll(orgfields);
               for (Long deleteOrgId : resultDelete){
                   List<DynamicObject> dynamicList = dynamicObjects.stream().collect(Collectors.groupingBy(s -> s.getLong("orgfield"))).get(deleteOrgId);
                   Set<Long> ids = dynamicList.stream().map(s -> s.getLong("id")).collect(Collectors.toSet());
                   // Deletes every task of the dropped org for this bill, whatever its submit
                   // status.
                   DeleteServiceHelper.delete(TCTSA_REPORT_DTASK_BILL, new QFilter[]{new QFilter("id", "in", ids)});
               }
               saveSummaryGroupData(summaryGroupDataList, entityType, tempitemsCollection, labelsCollection,resultAdd);
           }else {
               saveSummaryGroupData(summaryGroupDataList, entityType, tempitemsCollection, labelsCollection,orgids);
           }
           // The form closes after tasks are written.
           this.getView().close();
       }

    }

    /**
     * Builds one task per org id. Each task copies the bill header, the report item rows
     * (entryname, taxtype, note) and the label rows, and sets initial statuses combofield "0",
     * submitstatus "0" and billstatus "1". All tasks are then saved in a single call, which
     * receives an empty array when orgids is empty.
     */
    private void saveSummaryGroupData(List<DynamicObject> summaryGroupDataList,MainEntityType entityType, DynamicObjectCollection tempitemsCollection,DynamicObjectCollection labelsCollection,Set<Long> orgids){
        for (Long orgid : orgids){
            DynamicObject summary = new DynamicObject(entityType);
            summary.set("sbbid",getModel().getValue("id"));
            summary.set("orgfield",orgid);
            summary.set("billno",getModel().getValue("billno"));
            summary.set("name",getModel().getValue("name"));
            summary.set("start",getModel().getValue("start"));
            summary.set("end",getModel().getValue("end"));
            summary.set("des",getModel().getValue("des"));
            summary.set("combofield","0");
            summary.set("submitstatus","0");
            summary.set("billstatus","1");
            summary.set("modifydate",new Date());
            // Records the current user as the modifier.
            summary.set("modifier",RequestContext.get().getUserId());
            // 添加填报事项分录
            DynamicObjectCollection reportCollection = summary.getDynamicObjectCollection("entryentity");
            for (DynamicObject tempitems : tempitemsCollection){
                DynamicObject dynamic = reportCollection.addNew();
                dynamic.set("entryname",tempitems.get("entryname"));
                dynamic.set("taxtype",tempitems.get("taxtype"));
                dynamic.set("note",tempitems.get("note"));
            }
            // 添加标签分录
            DynamicObjectCollection labelCollection = summary.getDynamicObjectCollection(ENTRYENTITY1);
            for (DynamicObject labelDynamicObject : labelsCollection ){
                DynamicObject dynamic = labelCollection.addNew();
                dynamic.set("labelid",labelDynamicObject.get("labelid"));
            }
            // Appends to the caller's list; both callers pass a fresh empty list.
            summaryGroupDataList.add(summary);
        }
        SaveServiceHelper.save(summaryGroupDataList.toArray(new DynamicObject[0]));
    }

}
