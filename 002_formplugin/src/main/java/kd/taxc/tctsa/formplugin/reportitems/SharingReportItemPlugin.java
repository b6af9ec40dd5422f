/*
 * Drives a bill form that keeps, per tax organization, a list of sharing plans shown as cards, and
 * each plan owns child rows of shared organizations ("orgentity") and fixed report items
 * ("riskentity"). When the form opens, it loads the existing record for the organization. Changing
 * the organization opens the record for the new one in a new tab and closes this view. The page
 * cache carries state between events: the organization id, the selected card index, a refresh
 * flag, and a change-row flag with a timestamp to the second that decides when the plan-name field
 * writes back to its card. Picker dialogs return through closedCallBack, which replaces the
 * selected plan's child rows, and save rejects any plan lacking either kind of child.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.operate.formop.Refresh;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.taxc.tctsa.common.util.DBUtils;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.OrgCheckUtil;
import kd.taxc.tctsa.common.util.OrgUtils;
import kd.taxc.tctsa.common.util.PermissionUtils;

import org.apache.commons.lang3.math.NumberUtils;

public class SharingReportItemPlugin extends AbstractBillPlugIn implements SelectRowsEventListener, HyperLinkClickListener, BeforeF7SelectListener {
    private static final String ORG = "org";
    private static final String REPORT_ASSIGN_ENTITY = "tctsa_report_item_assign";
    private static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * Page-cache keys. The selected card index under CURRENT_PLAN_INDEX is read by delete, status
     * conversion and enable/disable to find the plan they act on.
     */
    private static final String IS_CHANGE_ROW = "isChangeRow";
    private static final String CHANGE_ROW_TIME = "changeRowTime";
    private static final String CURRENT_PLAN_INDEX = "current_plan_index";

    @Override
    public void initialize() {
        // Card selection events reach selectRowsChange, which keeps the cached plan index and the
        // plan-name field in step with the selected card.
        CardEntry planentity = this.getControl("planentity");
        planentity.addSelectRowsListener(this);

        BasedataEdit org = this.getControl(ORG);
        org.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Passes the code "40" both as the org view scheme and as the org function id, so the F7
        // list shows organizations of that scheme under a tax-organization caption.
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        formShowParameter.setCustomParam("orgViewSchemeNumber", "40");
        formShowParameter.getCustomParams().put("orgFuncId", "40");
        formShowParameter.setCaption(ResManager.loadKDString("税务组织", "SharingReportItemPlugin_8", "taxc-tctsa-formplugin", new Object[0]));

        // A null or empty list means no restriction, and the F7 keeps its own filters.
        List<Long> orgIds = getDefaultOrgIds();
        if (CollectionUtils.isEmpty(orgIds)) {
            return;
        }
        // Drops any existing id filter before adding the permitted ids, so only one id condition
        // limits the list; only one organization can be picked.
        formShowParameter.getListFilterParameter().getQFilters().removeIf(qFilter -> "id".equals(qFilter.getProperty()));
        QFilter orgIdsFilter = new QFilter("id", QCP.in, orgIds);
        formShowParameter.getListFilterParameter().getQFilters().add(orgIdsFilter);
        formShowParameter.setMultiSelect(false);
    }

    /**
     * Returns the organizations the user is permitted to use, or null when the user is permitted
     * for every organization; callers treat null as "no limit".
     */
    public List<Long> getDefaultOrgIds() {
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(this.getView());
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            return hasPermOrgResult.getHasPermOrgs();
        }
        return null;
    }

    /**
     * A custom "orgid" param takes priority (showBill passes it when the organization is
     * switched); otherwise OrgCheckUtil picks one. The chosen id is cached as a string so
     * propertyChanged can compare a new choice against it and restore it.
     */
    private void initOrg() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (null != customParams.get("orgid")) {
            this.getModel().setValue(ORG, customParams.get("orgid"));
            this.getPageCache().put("orgid", String.valueOf(customParams.get("orgid")));
        } else {
            String orgid = OrgCheckUtil.findTaxOrg(this.getView(), ORG, this.getPageCache());
            if (null != orgid) {
                this.getModel().setValue(ORG, orgid);
                this.getPageCache().put("orgid", orgid);
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // Each add/view block is registered as its flex, vector and label controls, so a click on
        // any part of a block reaches click with the same effect.
        this.addClickListeners("flex_addorg", "vector_addorg", "label_addorg", "flex_vieworg", "vector_vieworg", "label_vieworg", "labelcreate", "toolbar", "tbmain");
        EntryGrid riskentity = this.getControl("riskentity");
        // Hyperlinks in the report-item grid open the clicked item in hyperLinkClick.
        riskentity.addHyperClickListener(this);

        BasedataEdit org = this.getControl(ORG);
        org.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        BillShowParameter parameter = (BillShowParameter) e.getSource();
        long orgid;
        // The "orgid" custom param is cast to String before parsing, so callers must pass it as
        // text; without it the model's organization or the default one is used.
        if (null != parameter.getCustomParams() && null != parameter.getCustomParams().get("orgid")) {
            orgid = Long.parseLong((String) parameter.getCustomParams().get("orgid"));
        } else {
            orgid = this.getOrgId();
        }
        QFilter orgFilter = new QFilter(ORG, QCP.equals, orgid);
        // At most one assignment record is loaded per organization. Setting its pk makes the form
        // open that record, and when none exists the form opens without a pk.
        DynamicObject plan = QueryServiceHelper.queryOne(REPORT_ASSIGN_ENTITY, "id", new QFilter[]{orgFilter});
        if (plan != null) {
            String pkId = plan.getString("id");
            parameter.setPkId(pkId);
        }
    }

    /**
     * Reading the model can throw before it is ready, so any exception counts as no organization.
     * A missing organization, or one whose "enable" is not "1", falls back to the permission
     * default.
     */
    private long getOrgId() {
        DynamicObject org;
        try {
            org = (DynamicObject) this.getModel().getValue(ORG);
        } catch (Exception ee) {
            org = null;
        }
        Long orgid;
        if (org == null || !"1".equals(org.getString("enable"))) {
            orgid = PermissionUtils.getDefaultOrgId();
        } else {
            orgid = org.getLong("id");
        }
        return orgid;
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The organization must be set before binding. The plan-name field then shows the first
        // card's name, or is left alone when there are no cards.
        this.initOrg();
        //重置方案名称
        this.resetPlanName(0);
    }

    @Override
    public void afterBindData(EventObject e) {
        // Restores the cached card selection first, so the visibility of the org blocks and the
        // status buttons reflects the selected plan.
        this.setPlanCardRow();
        this.updateAddLableName();
        this.setVisible();
    }

    public void setPlanCardRow() {
        int count = getModel().getEntryRowCount("planentity") - 1;
        // The cached index is clamped to the last row, and a missing cache entry reads as 0.
        // Example: a cached 3 with two cards gives count 1, so card 1 is selected; with no cards,
        // count is -1.
        int currentPlanIndex = Math.min(NumberUtils.toInt(this.getPageCache().get(CURRENT_PLAN_INDEX)), count);
        CardEntry cardEntry = this.getControl("planentity");
        cardEntry.selectCard(currentPlanIndex);
        // Firing selectRowsChanged runs selectRowsChange, which re-caches the index and resets the
        // plan name as a user selection would.
        cardEntry.selectRowsChanged(Collections.singletonList(currentPlanIndex), null);
    }

    private void updateAddLableName() {
        // The view block appears only when the current plan has shared organizations; the add
        // block is always shown.
        DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("orgentity");
        if (null != orgEntity && !orgEntity.isEmpty()) {
            this.getView().setVisible(Boolean.TRUE, "flex_vieworg", "flex_addorg");
        } else {
            this.getView().setVisible(Boolean.FALSE, "flex_vieworg");
            this.getView().setVisible(Boolean.TRUE, "flex_addorg");
        }
        String status = (String) this.getModel().getValue("status");
        // Status "1" is the value the enable operation writes. It shows the "ban" control and
        // hides "pick"; any other value does the reverse.
        if ("1".equals(status)) {
            this.getView().setVisible(Boolean.FALSE, "pick");
            this.getView().setVisible(Boolean.TRUE, "ban");
        } else {
            this.getView().setVisible(Boolean.FALSE, "ban");
            this.getView().setVisible(Boolean.TRUE, "pick");
        }
    }

    private void setVisible() {
        // Switches between the empty-state panels and the card panels, depending on whether any
        // plan exists.
        int row = this.getModel().getEntryRowCount("planentity");
        if (row > 0) {
            this.getView().setVisible(Boolean.FALSE, "flexnodata", "planflex");
            this.getView().setVisible(Boolean.TRUE, "flexdata", "planentity");
        } else {
            this.getView().setVisible(Boolean.TRUE, "flexnodata", "planflex");
            this.getView().setVisible(Boolean.FALSE, "flexdata", "planentity");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        ChangeData[] changeData = e.getChangeSet();

        if (ORG.equals(e.getProperty().getName())) {
            if (changeData != null && changeData.length > 0) {
                DynamicObject newOrg = (DynamicObject) changeData[0].getNewValue();
                // The first assignment, from null to a value, is the organization set while
                // initializing, and it must not trigger a form switch.
                if (null == changeData[0].getOldValue() && null != changeData[0].getNewValue()) {
                    // 左侧组织初始化值
                    return;
                }
                // Clearing the field puts back the cached organization instead of leaving it
                // empty.
                if (null == newOrg) {
                    this.getView().getModel().setValue(ORG, this.getPageCache().get("orgid"));
                    return;
                }
                String neworgid = newOrg.getString("id");
                if (neworgid.equals(this.getPageCache().get("orgid"))) {
                    return;
                }
                String appid = this.getView().getFormShowParameter().getAppId();
                // When withoutLicenseCheck returns false, the record for the new organization
                // opens in a new tab, in edit mode if one exists and otherwise as a new bill, and
                // this view closes. When it returns true, the old organization is restored.
                if (!OrgCheckUtil.withoutLicenseCheck(this.getView(), neworgid, appid, null)) {
                    Map<String, Object> custom = new HashMap();
                    custom.put("orgid", neworgid);
                    QFilter filter = new QFilter(ORG, QCP.equals, Long.parseLong(neworgid));
                    DynamicObject plan = QueryServiceHelper.queryOne(REPORT_ASSIGN_ENTITY, "id", new QFilter[]{filter});
                    if (plan != null) {
                        this.showBill(plan.getLong("id"), custom);
                    } else {
                        this.showBill(null, custom);
                    }
                    this.getView().close();
                } else {
                    this.getModel().setValue(ORG, this.getPageCache().get("orgid"));
                    // Marks the model as unchanged, so restoring the old organization does not
                    // count as an unsaved edit.
                    this.getModel().setDataChanged(false);
                }
            }
        } else if ("planname".equals(e.getProperty().getName())) {
            // Writes the edited name back to the selected card unless a refresh is reloading data.
            // It also requires either the change-row flag or a time second different from the last
            // card selection. Example: selecting a card at 10:00:05 sets the flag, the reset name
            // is written back, and the flag is cleared; an edit at 10:00:09 is written back, while
            // a further change still in 10:00:05 is not.
            if (!"true".equals(this.getPageCache().get("refresh"))
                    && ("true".equals(this.getPageCache().get(IS_CHANGE_ROW)) || isNormalChange())) {
                //主动修改，或选择改变行修改均刷新
                this.getPageCache().remove(IS_CHANGE_ROW);
                CardEntry planentity = this.getControl("planentity");
                int[] selectRows = planentity.getSelectRows();
                if (selectRows != null && selectRows.length > 0) {
                    this.getModel().setValue("name", e.getChangeSet()[0].getNewValue(), selectRows[0]);
                }
            }
            //其他更改名称来源，例如右侧刷新等
            if (null != this.getPageCache().get(CURRENT_PLAN_INDEX)) {
                int index = Integer.parseInt(this.getPageCache().get(CURRENT_PLAN_INDEX));
                DynamicObject[] planentities = this.getModel().getEntryEntity("planentity", index, index + 1);
                if (planentities != null && planentities.length > 0 && !planentities[0].getString("name").equals(this.getModel().getValue("planname"))) {
                    this.getModel().setValue("planname", planentities[0].getString("name"));
                }
            }
        }
    }

    /**
     * Compares times to the second only, so every change within the second of the last card
     * selection counts as part of that selection.
     */
    private boolean isNormalChange() {
        String format = DateUtils.format(new Date(), YYYY_MM_DD_HH_MM_SS);
        return !format.equals(this.getPageCache().get(CHANGE_ROW_TIME));
    }

    /**
     * The custom params carry "orgid" into the new view's preOpenForm and initOrg.
     */
    private void showBill(Object pkId, Map<String, Object> customParams) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setCustomParams(customParams);
        if (pkId != null) {
            billShowParameter.setPkId(pkId);
            billShowParameter.setBillStatus(BillOperationStatus.EDIT);
        } else {
            billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
        }
        billShowParameter.setFormId(REPORT_ASSIGN_ENTITY);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
    }

    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();
        boolean isAddOrg = source instanceof Vector && "vector_addorg".equals(((Vector) source).getKey()) || source instanceof Container && "flex_addorg".equals(((Container) source).getKey()) || source instanceof Label && "label_addorg".equals(((Label) source).getKey());
        boolean isViewOrg = source instanceof Vector && "vector_vieworg".equals(((Vector) source).getKey()) || source instanceof Container && "flex_vieworg".equals(((Container) source).getKey()) || source instanceof Label && "label_vieworg".equals(((Label) source).getKey());
        // Opening the organization picker requires a selected plan. The "labelcreate" label
        // instead clicks the add-plan button in code.
        if ((isAddOrg || isViewOrg) && !this.checkPlanNotSelected()) {
            this.showOrgTreeList();
        } else if (source instanceof Label && "labelcreate".equals(((Label) source).getKey())) {
            Button button = this.getControl("button_addplan");
            button.click();
        }
        this.updateAddLableName();
    }


    /**
     * The result is inverted: true means no plan is selected, after an error has been shown.
     */
    private boolean checkPlanNotSelected() {
        EntryGrid planentity = this.getControl("planentity");
        int[] selectedRows = planentity.getSelectRows();
        if (selectedRows != null && selectedRows.length != 0) {
            return false;
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("没有共享方案被选中，请先添加共享方案。", "SharingReportItemPlugin_0", "taxc-tctsa-formplugin", new Object[0]));
            return true;
        }
    }

    public void showOrgTreeList() {
        // A multi-select organization list that opens with the current plan's shared organizations
        // preselected; rows without an organization are skipped.
        ListShowParameter parameter = ShowFormHelper.createShowListForm("bos_org", true, 2);
        parameter.setCaption(ResManager.loadKDString("选择被共享组织", "SharingReportItemPlugin_7", "taxc-tctsa-formplugin", new Object[0]));
        StyleCss sc = new StyleCss();
        sc.setHeight("660px");
        sc.setWidth("1200px");
        parameter.getOpenStyle().setInlineStyleCss(sc);
        DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("orgentity");
        ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();

        for (DynamicObject entity : orgEntity) {
            ListSelectedRow row = new ListSelectedRow();
            DynamicObject org = entity.getDynamicObject("orgid");
            if (null == org) {
                continue;
            }
            row.setPrimaryKeyValue(org.get("id"));
            listSelectedRowCollection.add(row);
        }

        parameter.setListSelectedRowCollection(listSelectedRowCollection);
        DynamicObject org = (DynamicObject) this.getModel().getValue(ORG);
        // Checked after the preselection is built; without a tax organization no list opens.
        if (org == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选中税务组织。", "SharingReportItemPlugin_1", "taxc-tctsa-formplugin", new Object[0]));
            return;
        }

        List<QFilter> filters = parameter.getListFilterParameter().getQFilters();
        List<Long> orgList = Collections.singletonList(org.getLong("id"));

        // Candidates are the subordinates of the current organization under view "40", merged by
        // OrgUtils and limited to enabled ones.
        List<Long> subOrgIds = OrgUnitServiceHelper.getAllSubordinateOrgs("40", orgList, true);
        subOrgIds = OrgUtils.mergeOrgIds(subOrgIds);

        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("id", "in", subOrgIds.toArray()));

        // The "selectorg" callback id routes the chosen rows to closedCallBack.
        parameter.setCloseCallBack(new CloseCallBack(this, "selectorg"));
        this.getView().showForm(parameter);
    }

    @Override
    public void selectRowsChange(SelectRowsEvent evt) {
        List<Integer> newRows = evt.getNewRows();
        if (newRows != null && newRows.size() > 0) {
            // Only the first newly selected row is used. The index, the timestamp and the
            // change-row flag are cached before resetPlanName, because the name change it causes
            // reads them in propertyChanged.
            Integer startRowIndex = newRows.get(0);
            this.getPageCache().put(CURRENT_PLAN_INDEX, String.valueOf(startRowIndex));
            this.getPageCache().put(CHANGE_ROW_TIME, DateUtils.format(new Date(), YYYY_MM_DD_HH_MM_SS));
            this.getPageCache().put(IS_CHANGE_ROW, "true");
            //重置方案名称
            this.resetPlanName(startRowIndex);
        }
        this.updateAddLableName();
    }

    private void resetPlanName(Integer startRowIndex) {
        // Reads a one-row slice of the card entry; when the slice is null or empty, the plan-name
        // field keeps its value.
        DynamicObject[] planentities = this.getModel().getEntryEntity("planentity", startRowIndex, startRowIndex + 1);
        if (planentities != null && planentities.length > 0) {
            this.getModel().setValue("planname", planentities[0].getString("name"));
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        if (e.getEntryProp().getName().equals("planentity")) {
            CardEntry planentity = this.getControl("planentity");
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            if (rowDataEntities != null && rowDataEntities.length > 0) {
                // Selecting the new card right away makes it the cached current plan, so its child
                // grids and name are the ones edited next.
                int rowIndex = rowDataEntities[0].getRowIndex();
                planentity.selectCard(rowIndex);
                planentity.selectRowsChanged(Collections.singletonList(rowIndex), null);
            }
            this.updateAddLableName();
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        if (e.getEntryProp().getName().equals("planentity")) {
            this.updateAddLableName();
            // After a deletion the name shown is that of the last remaining card. Example:
            // deleting one of three cards leaves 2 rows, so row 1's name is used.
            this.resetPlanName(this.getModel().getEntryRowCount("planentity") - 1);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        Object returnData = evt.getReturnData();
        if ("selectorg".equals(evt.getActionId())) {
            ListSelectedRowCollection orgs = (ListSelectedRowCollection) returnData;
            // A null result means the picker was closed without a choice; nothing changes except
            // the label refresh.
            if (orgs != null) {
                EntryGrid planentity = this.getControl("planentity");
                int[] selectRows = planentity.getSelectRows();
                // The picker opens only after checkPlanNotSelected succeeds, so a card is expected
                // to be selected here.
                int planIndex = selectRows[0];
                // Making the selected plan current ensures the delete and new rows apply to that
                // plan's "orgentity", not another plan's. The list then replaces the old rows in
                // full.
                this.getModel().setEntryCurrentRowIndex("planentity", planIndex);
                this.getModel().deleteEntryData("orgentity");

                for (ListSelectedRow selectedRow : orgs) {
                    int index = this.getModel().createNewEntryRow("orgentity");
                    this.getModel().setValue("orgid", selectedRow.getPrimaryKeyValue(), index, planIndex);
                }
            }

            this.updateAddLableName();
        } else if ("selectrisk".equals(evt.getActionId())) {
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
            // Replaces the selected plan's report items with the picked ones, using the card's row
            // as the parent index, then redraws the grid.
            if (listSelectedRows != null) {
                EntryGrid planentity = this.getControl("planentity");
                int[] rows = planentity.getSelectRows();
                if (rows != null && rows.length > 0) {
                    int row = rows[0];
                    this.getModel().deleteEntryData("riskentity");

                    for (ListSelectedRow selectedRow : listSelectedRows) {
                        int index = this.getModel().createNewEntryRow("riskentity");
                        this.getModel().setValue("riskid", selectedRow.getPrimaryKeyValue(), index, row);
                    }
                    this.getView().updateView("riskentity");
                }
            }

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof Save) {
            // Save is cancelled when no plan exists.
            int planCount = this.getModel().getEntryRowCount("planentity");
            if (planCount == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前数据为空。", "SharingReportItemPlugin_4", "taxc-tctsa-formplugin", new Object[0]));
                args.setCancel(true);
            } else {
                DynamicObjectCollection planentity = this.getModel().getEntryEntity("planentity");

                // Each plan is made current in turn so that the child row counts refer to it. The
                // loop stops at the first plan with no shared organization or no report item and
                // names that plan in the error.
                for (int row = 0; row < planentity.size(); row++) {
                    this.getModel().setEntryCurrentRowIndex("planentity", row);
                    int orgCount = this.getModel().getEntryRowCount("orgentity");
                    String planName = planentity.get(row).getString("name");
                    String errMsg;
                    if (orgCount == 0) {
                        errMsg = String.format(ResManager.loadKDString("方案（%s）配置有误，被共享组织为空，请至少选择一个被共享组织。", "SharingReportItemPlugin_5", "taxc-tctsa-formplugin", new Object[0]), planName);
                        this.getView().showErrorNotification(errMsg);
                        args.setCancel(true);
                        break;
                    }

                    int riskCount = this.getModel().getEntryRowCount("riskentity");
                    if (riskCount == 0) {
                        errMsg = String.format(ResManager.loadKDString("方案（%s）配置有误，固定填报项为空，请至少选择一条固定填报项。", "SharingReportItemPlugin_6", "taxc-tctsa-formplugin", new Object[0]), planName);
                        this.getView().showErrorNotification(errMsg);
                        args.setCancel(true);
                        break;
                    }
                }
            }
        } else if (args.getSource() instanceof Refresh) {
            // While this flag is "true", plan-name changes from reloading are not written back to
            // cards; afterDoOperation resets it.
            this.getPageCache().put("refresh", "true");
        } else if (args.getSource() instanceof DeleteEntry) {
            // Before a card is removed, deletes rows in t_tctsa_sharingplan whose fentryid equals
            // the pk of the card at the cached index.
            int index = Integer.parseInt(this.getPageCache().get(CURRENT_PLAN_INDEX));
            DynamicObject[] planentities = this.getModel().getEntryEntity("planentity", index, index + 1);
            if (planentities.length > 0) {
                String updateSql = " DELETE FROM t_tctsa_sharingplan WHERE fentryid='" + planentities[0].getPkValue() + "'";
                DBUtils.execute(updateSql);
            }
        } else if (args.getSource() instanceof StatusConvert) {
            // Entry seq is 1-based, so the cached index 2 looks for seq 3. If the saved record has
            // no such plan, the plan is unsaved and the status change is cancelled with a tip.
            Long id = (Long) this.getModel().getValue("id");
            Integer seqno = Integer.parseInt(this.getPageCache().get(CURRENT_PLAN_INDEX));
            QFilter idFilter = new QFilter("id", QCP.equals, id);
            QFilter seqFilter = new QFilter("planentity.seq", QCP.equals, seqno + 1);
            DynamicObject[] objects = BusinessDataServiceHelper.load(REPORT_ASSIGN_ENTITY, "planentity.seq,planentity.status", new QFilter[]{idFilter, seqFilter});
            if (objects != null && objects.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请先保存单据。", "SharingReportItemPlugin_9", "taxc-tctsa-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * Sets the bill status and mirrors it in the cache as "edit", or as "view" for any other
     * status.
     */
    private void setStatus(BillOperationStatus status) {
        ((IBillView) this.getView()).setBillStatus(status);
        if (BillOperationStatus.EDIT.equals(status)) {
            this.getPageCache().put("status", "edit");
        } else {
            this.getPageCache().put("status", "view");
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only a Yes answer to the "close" confirmation switches the view to read mode and clicks
        // the add-plan button.
        if ("close".equals(messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.setStatus(BillOperationStatus.VIEW);
            Button button = this.getView().getControl("button_addplan");
            button.click();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Turns off the unsaved-data prompt, so closing, including the close after an organization
        // switch, never asks.
        e.setCheckDataChange(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The report-item picker opens only when a plan card is selected.
        if (args.getOperateKey().equals("selectrisk")) {
            if (this.checkPlanNotSelected()) {
                return;
            }

            showRiskSelect();
        } else if (!args.getOperateKey().equals("refresh") && (!args.getOperateKey().equals("save") || !args.getOperationResult().isSuccess())) {
            if (args.getOperateKey().equals("enable") || args.getOperateKey().equals("disable")) {
                // Enable writes "1" and disable writes "0" into the status of the card at the
                // cached index, then refreshes the buttons.
                String newValue = "enable".equals(args.getOperateKey()) ? "1" : "0";
                Integer seqno = Integer.parseInt(this.getPageCache().get(CURRENT_PLAN_INDEX));
                this.getModel().setValue("status", newValue, seqno);
                this.updateAddLableName();
                List<Object> ids = args.getOperationResult().getSuccessPkIds();
                if (null == ids || ids.size() == 0) {
                    return;
                }
                // Reloads the saved record by the first successful id and sets the status of the
                // plan whose seq is the cached index plus one. Example: index 0 matches seq "1".
                // The whole record is then saved.
                long id = (Long) ids.get(0);
                QFilter idFilter = new QFilter("id", QCP.equals, id);

                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(REPORT_ASSIGN_ENTITY, "planentity.seq,planentity.status", new QFilter[]{idFilter});

                DynamicObjectCollection collection = dynamicObjects[0].getDynamicObjectCollection("planentity");

                String currentSeq = String.valueOf(Integer.parseInt(this.getPageCache().get(CURRENT_PLAN_INDEX)) + 1);

                for (DynamicObject dyo : collection) {
                    if (dyo.getString("seq").equals(currentSeq)) {
                        dyo.set("status", newValue);
                        SaveServiceHelper.save(dynamicObjects);
                        break;
                    }
                }
            }
        } else {
            // After a refresh or a successful save, clears the refresh flag and restores the card
            // selection, since reloading rebuilds the cards.
            if ("true".equals(this.getPageCache().get("refresh"))) {
                this.getPageCache().put("refresh", "false");
            }
            this.setPlanCardRow();
            this.updateAddLableName();
        }
        // Runs after every operation, so the empty-state panels follow any change in the number of
        // plans.
        this.setVisible();
    }

    private void showRiskSelect() {
        // A multi-select report-item list, shown in the "bos_treelistf7" form and limited to
        // enabled items. The current plan's items are preselected by id, name and number.
        ListShowParameter parameter = ShowFormHelper.createShowListForm("tctsa_report_items", true, 2);
        DynamicObjectCollection riskentity = this.getModel().getEntryEntity("riskentity");
        ListSelectedRowCollection listSelectedRowCollection = new ListSelectedRowCollection();

        for (DynamicObject entity : riskentity) {
            ListSelectedRow row = new ListSelectedRow();
            DynamicObject risk = entity.getDynamicObject("riskid");
            row.setName(risk.getString("name"));
            row.setNumber(risk.getString("number"));
            row.setPrimaryKeyValue(risk.get("id"));
            listSelectedRowCollection.add(row);
        }

        parameter.setFormId("bos_treelistf7");
        parameter.setListSelectedRowCollection(listSelectedRowCollection);
        parameter.getListFilterParameter().setFilter(new QFilter("enable", "=", "1"));
        // The "selectrisk" callback id routes the chosen items to closedCallBack.
        parameter.setCloseCallBack(new CloseCallBack(this, "selectrisk"));
        this.getView().showForm(parameter);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Only the "number" column opens anything: the report item in that grid row opens as a
        // read-only modal.
        if (evt.getFieldName().equals("number")) {
            int rowIndex = evt.getRowIndex();
            DynamicObject risk = (DynamicObject) this.getModel().getValue("riskid", rowIndex);
            Object pkValue = risk.getPkValue();
            this.openBill(pkValue, "tctsa_report_items");
        }
    }

    /**
     * A null pk opens a new bill. Otherwise the item opens read-only with page id "pk#entity", so
     * one item always has the same page id. The callback id is the entity name, and closedCallBack
     * has no branch for it.
     */
    private void openBill(Object pkValue, String entity) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(entity);
        if (pkValue == null) {
            parameter.setBillStatus(BillOperationStatus.ADDNEW);
        } else {
            parameter.setStatus(OperationStatus.VIEW);
            parameter.setBillStatus(BillOperationStatus.VIEW);
            parameter.setPageId(pkValue + "#" + entity);
            parameter.setPkId(pkValue);
        }

        parameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack closeCallBack = new CloseCallBack(this, entity);
        parameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(parameter);
    }
}
