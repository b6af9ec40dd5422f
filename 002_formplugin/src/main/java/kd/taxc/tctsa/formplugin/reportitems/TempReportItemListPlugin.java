/*
 * Runs the list view of temporary report items (tctsa_temp_report_item) and their task bills in
 * tctsa_report_dtask_bill. Each task bill links to its item through the field sbbid, which holds
 * the item id. Display hooks add a label filter, show label names and a dash for empty end values,
 * and send detail clicks to a read-only view for users who lack a specific permission. After the
 * toolbar operations donothingtbldisable and donothingtblenable succeed, the plugin changes
 * billstatus itself ('1' usable, '0' disabled) on items and tasks. The donothingtbdel operation
 * first asks for confirmation and finishes in confirmCallBack through deleteData.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tctsa.common.showpage.PageShowCommon;
import kd.taxc.tctsa.common.util.PermissionUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class TempReportItemListPlugin extends AbstractListPlugin {

    /**
     * Task bill entity. Its rows point to an item through sbbid, and disable, enable and delete
     * each read or change them per selected item.
     */
    private static final String TCTSA_REPORT_DTASK_BILL = "tctsa_report_dtask_bill";
    /**
     * Item entity behind this list. Row primary keys in the list are its ids.
     */
    private static final String TCTSA_TEMP_REPORT_ITEM = "tctsa_temp_report_item";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listens to the list's main toolbar so that its item clicks reach this plugin.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Filters on the label number reached through the labelid reference. Multi-select lets
        // several labels be chosen at once.
        CommonFilterColumn commonFilterColumn = new CommonFilterColumn("labelid.number");
        commonFilterColumn.setMulti(true);
        args.addFilterColumn(commonFilterColumn);
        commonFilterColumn.setCaption(new LocaleString(ResManager.loadKDString("标签", "TempReportItemListPlugin_0", "taxc-tctsa-formplugin", new Object[0])));
        // A label preset may sit in the page cache under labelId as a JSON string list. It becomes
        // the filter default only when the list is non-empty and its first entry is non-blank, so
        // a list like [" "] leaves the filter without a default.
        if (!ObjectUtils.isEmpty(getPageCache().get("labelId"))) {
            List<String> labelIdList = SerializationUtils.fromJsonStringToList(getPageCache().get("labelId"), String.class);
            if (CollectionUtils.isNotEmpty(labelIdList) && null != labelIdList.get(0) && labelIdList.get(0).trim().length() > 0) {
                // The whole list is passed as the single element of the defaults array.
                commonFilterColumn.setDefaultValues(new Object[]{labelIdList});
            }
        }
    }
    /**
     * Runs for each cell while the list formats rows. Only the dynamic text column label and an
     * empty end column are changed here; other cells keep the platform formatting.
     */
    public void packageData(PackageDataEvent event) {
        Object source = event.getSource();
        if (source instanceof DynamicTextColumnDesc){
            String key = ((DynamicTextColumnDesc) source).getKey();
            if ("label".equals(key)){
                packageLabel(event);
            }
        }else if (isNullEnd(event)){
            // An end cell with no value shows a dash instead of a blank.
            event.setFormatValue("—");
        }
    }
    /**
     * True for the end column when the first element of its formatted value is null. The format
     * value is read as an Object[].
     */
    private boolean isNullEnd(PackageDataEvent event ) {
        Object source = event.getSource();
        return source instanceof ColumnDesc && "end".equals(((ColumnDesc) source).getKey())
                && null == ((Object[]) event.getFormatValue())[0];
    }

    /**
     * Builds the label column text from the item's label entries. The item is read again by id,
     * each label id is looked up in tctb_label_group for its name, and the names are joined with
     * commas, so two labels named A and B give "A,B". Ids with no matching group are skipped, and
     * an item with no labels gives an empty string. This costs one query per row plus one per
     * label.
     */
    private void packageLabel(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        Object primaryKeyValue = rowData.get("id");
        QFilter qFilter = new QFilter("id", QCP.equals, primaryKeyValue);
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(TCTSA_TEMP_REPORT_ITEM, "labelentity.labelid", new QFilter[]{qFilter});
        List<String> list = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            Object id = dynamicObject.get("labelentity.labelid");
            QFilter q = new QFilter("id", QCP.equals, id);
            DynamicObject object = QueryServiceHelper.queryOne("tctb_label_group", "name", new QFilter[]{q});
            if (object != null) {
                String name = object.getString("name");
                list.add(name);
            }
        }
        e.setFormatValue(String.join(",", list));
    }
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 是否有权限查看详情
        boolean hasSpecificPerm = PermissionUtils.hasSpecificPerm(this.getView(), "4715a0df000000ac");
        // Without the permission, the default hyperlink action is replaced: the clicked row's item
        // opens in a new main tab in view status. Cancelling the event stops the platform's own
        // open. With the permission, the platform's default handling runs.
        if (!hasSpecificPerm) {
            HyperLinkClickEvent hyperEvt = args.getHyperLinkClickEvent();
            BillList list = (BillList) hyperEvt.getSource();
            ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
            PageShowCommon.showBill(ShowType.MainNewTabPage, TCTSA_TEMP_REPORT_ITEM, currentSelectedRowInfo.getPrimaryKeyValue(), this.getView(), null, BillOperationStatus.VIEW);
            args.setCancel(true);
        }
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Only successful operations are followed up, so a failed operation, or one with no
        // result, leaves data untouched.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        BillList billlist = (BillList) this.getControl("billlistap");
        // Delete only asks here. The actual delete runs in confirmCallBack when the user answers
        // Yes, and the callback id delete must match the id checked there.
        if ("donothingtbdel".equals(args.getOperateKey())) {
            if (billlist != null) {
                ListSelectedRowCollection selectedRowCollection = billlist.getSelectedRows();
                if (selectedRowCollection != null && selectedRowCollection.size() > 0) {
                    ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("delete", this);
                    this.getView().showConfirm(ResManager.loadKDString("删除选中的任务后将无法恢复确定要删除该任务吗？", "TempReportItemListPlugin_6", "taxc-tctsa-formplugin", new Object[0]), MessageBoxOptions.YesNo, confirmCallBackListener);
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TempReportItemListPlugin_4", "taxc-tctsa-formplugin", new Object[0]));
                }
            }
        } else if ("donothingtbldisable".equals(args.getOperateKey())) {
            if (billlist != null) {
                ListSelectedRowCollection selectedRowCollection = billlist.getSelectedRows();
                if (selectedRowCollection != null && selectedRowCollection.size() > 0) {
                    // Each selected item is handled on its own and saved before the next one. A
                    // blocked item therefore does not undo items already disabled earlier in the
                    // loop.
                    List<Object> pks = selectedRowCollection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
                    Boolean istotalPass = true;
                    Boolean isTotalHasdisable = false;
                    Set<String> billnoSet = new HashSet<>(16);
                    for (Object pkId : pks) {
                        QFilter qFilter = new QFilter("sbbid", QCP.equals, pkId);
                        List<DynamicObject> summaryGroupDataList = new ArrayList<>(16);
                        List<DynamicObject> itemGroupDataList = new ArrayList<>(16);
                        Boolean isPass = true;
                        Boolean isHasdisable = false;
                        DynamicObject[] dynamicObjectCollection = BusinessDataServiceHelper.load(TCTSA_REPORT_DTASK_BILL, "billno,combofield,submitstatus,billstatus", new QFilter[]{qFilter});
                        for (DynamicObject dynamicObject : dynamicObjectCollection) {
                            // A submitted task (submitstatus '1') blocks the whole item: its bill
                            // number is kept for the error message and the loop stops. Tasks
                            // changed earlier for the same item are changed only in memory, since
                            // nothing is saved for a blocked item.
                            if (dynamicObject != null && "1".equals(dynamicObject.get("submitstatus"))) {
                                billnoSet.add(dynamicObject.getString("billno"));
                                isPass = false;
                                break;
                            }
                            // Tasks that are already disabled are only noted. The others are set
                            // to '0' and queued for saving.
                            if (dynamicObject != null){
                                //任务状态 1可用，0禁用
                                if ("0".equals(dynamicObject.get("billstatus"))) {
                                    isHasdisable = true;
                                } else {
                                    dynamicObject.set("billstatus", "0");
                                    summaryGroupDataList.add(dynamicObject);
                                }
                            }
                        }
                        // A passing item is disabled even when some of its tasks already were. The
                        // flag only changes which message is shown.
                        if (isPass) {
                            if (isHasdisable) {
                                isTotalHasdisable = true;
                            }
                            DynamicObject recordObj = BusinessDataServiceHelper.loadSingle(pkId, TCTSA_TEMP_REPORT_ITEM);
                            if (recordObj != null) {
                                recordObj.set("billstatus", "0");
                                itemGroupDataList.add(recordObj);
                            }
                            // Tasks are written through update and the item through save, both as
                            // arrays. An item with no tasks gives an empty task array.
                            SaveServiceHelper.update(summaryGroupDataList.toArray(new DynamicObject[0]));
                            SaveServiceHelper.save(itemGroupDataList.toArray(new DynamicObject[0]));
                        } else {
                            istotalPass = false;
                        }
                    }
                    billlist.refreshData();
                    // The message depends on the outcome. If any item was blocked, the error lists
                    // the submitted task bill numbers, even when other items were disabled.
                    // Otherwise, an already-disabled task anywhere gives the "already disabled"
                    // tip, and if there is none the success message shows. Example: item A has
                    // tasks with status '1' and '0', and item B has one submitted task. A and its
                    // usable task are disabled, B is left as is, and the error names B's task.
                    if (istotalPass) {
                        if (isTotalHasdisable) {
                            this.getView().showTipNotification(ResManager.loadKDString("数据已为禁用状态。",
                                    "TempReportItemListPlugin_12", "taxc-tctsa-formplugin", new Object[0]));
                        } else {
                            this.getView().showSuccessNotification(ResManager.loadKDString("禁用成功。",
                                    "TempReportItemListPlugin_3", "taxc-tctsa-formplugin", new Object[0]));
                        }

                    } else {
                        this.getView().showErrorNotification(String.format(ResManager.loadKDString(
                                        "编码为【%s】存在已提交的临时填报任务，不能禁用。",
                                        "TempReportItemListPlugin_9", "taxc-tctsa-formplugin", new Object[0]),
                                String.join(",", billnoSet)));
                    }

                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TempReportItemListPlugin_4", "taxc-tctsa-formplugin", new Object[0]));
                }
            }

        } else if ("donothingtblenable".equals(args.getOperateKey())) {
            if (billlist != null) {
                ListSelectedRowCollection selectedRowCollection = billlist.getSelectedRows();
                if (selectedRowCollection != null && selectedRowCollection.size() > 0) {
                    List<Object> pks = selectedRowCollection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
                    Set<String> billnoSet = new HashSet<>(16);
                    Boolean istotalPass = true;
                    for (Object pkId : pks) {
                        QFilter qFilter = new QFilter("sbbid", QCP.equals, pkId);
                        Boolean isPass = true;
                        List<DynamicObject> summaryGroupDataList = new ArrayList<>(16);
                        List<DynamicObject> itemGroupDataList = new ArrayList<>(16);
                        DynamicObject[] dynamicObjectCollection = BusinessDataServiceHelper.load(TCTSA_REPORT_DTASK_BILL, "combofield,submitstatus,billstatus,billno", new QFilter[]{qFilter});
                        for (DynamicObject dynamicObject : dynamicObjectCollection) {
                            // Enable is blocked by any task that is already usable (billstatus
                            // '1'), not by the item's own status. The bill number is kept and the
                            // loop stops, leaving this item unsaved.
                            if (dynamicObject != null && "1".equals(dynamicObject.get("billstatus"))) {
                                billnoSet.add(dynamicObject.getString("billno"));
                                isPass = false;
                                break;
                            }
                            if (dynamicObject != null){
                                // Tasks that are not usable are set to usable and queued for
                                // saving.
                                dynamicObject.set("billstatus", "1");
                                summaryGroupDataList.add(dynamicObject);
                            }
                        }
                        // An item and its tasks are saved together only when none of its tasks was
                        // usable. For example, an item whose tasks are all '0' gets every task and
                        // itself set to '1'.
                        if (isPass) {
                            DynamicObject recordObj = BusinessDataServiceHelper.loadSingle(pkId, TCTSA_TEMP_REPORT_ITEM);
                            if (recordObj != null) {
                                recordObj.set("billstatus", "1");
                                itemGroupDataList.add(recordObj);
                            }
                            SaveServiceHelper.update(summaryGroupDataList.toArray(new DynamicObject[0]));
                            SaveServiceHelper.save(itemGroupDataList.toArray(new DynamicObject[0]));
                        } else {
                            istotalPass = false;
                        }
                    }
                    billlist.refreshData();
                    if (istotalPass) {
                        this.getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "TempReportItemListPlugin_5", "taxc-tctsa-formplugin", new Object[0]));
                    } else {
                        // The error lists the bill numbers of the already-usable tasks that
                        // blocked their items. Items that passed are still enabled.
                        this.getView().showErrorNotification(String.format(ResManager.loadKDString("编码为【%s】数据已为可用状态，不能启用。", "TempReportItemListPlugin_10", "taxc-tctsa-formplugin", new Object[0]), String.join(",", billnoSet)));
                    }
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TempReportItemListPlugin_4", "taxc-tctsa-formplugin", new Object[0]));
                }
            }

        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes on the delete dialog goes on. Any other answer or callback id does nothing
        // beyond the base handling.
        if (StringUtils.equals("delete", messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            // 对话框-确定按钮事件
            this.deleteData();
            BillList billlist = this.getControl("billlistap");
            // Selection is cleared after deleting so that removed rows are no longer held as
            // selected, then the list reloads.
            billlist.clearSelection();
            billlist.refreshData();
        }
    }

    /**
     * Deletes the selected items that are not usable, together with their task bills. An item
     * qualifies when it cannot be loaded or its billstatus is not '1', and its primary key is cast
     * to Long.
     */
    private void deleteData() {
        BillList billlist = this.getControl("billlistap");
        ListSelectedRowCollection selectedRowCollection = billlist.getSelectedRows();
        List<Object> pks = selectedRowCollection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        List<Long> ids = new ArrayList<>(16);
        for (Object pkId : pks) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkId, TCTSA_TEMP_REPORT_ITEM);
            if (dynamicObject == null || !"1".equals(dynamicObject.get("billstatus"))) {
                ids.add((Long) pkId);
            }
        }
        //查询成组下的任务
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(TCTSA_REPORT_DTASK_BILL, "id",
                new QFilter[]{new QFilter("sbbid", QCP.in, ids)});
        // Grouping by task id gives the distinct task ids to delete.
        Map<Long, List<DynamicObject>> tasksById = dynamicObjects.stream().collect(Collectors.groupingBy(s -> s.getLong("id")));
        Set<Long> groups = tasksById.keySet();
        // 删除规则：可用状态的不能删除，只删除禁用的
        DeleteServiceHelper.delete(TCTSA_TEMP_REPORT_ITEM, new QFilter[]{new QFilter("id", QCP.in, ids)});
        // Tasks are deleted by their own ids, which were collected through their sbbid link to the
        // deletable items.
        DeleteServiceHelper.delete(TCTSA_REPORT_DTASK_BILL, new QFilter[]{new QFilter("id", QCP.in, groups)});
        // Success needs every selected row to be deletable and at least one row. For example, with
        // 3 rows selected and 2 of them disabled, those 2 are deleted but the "only disabled can
        // be deleted" error still shows. An empty selection also shows that error.
        if(pks.size() == ids.size() && ids.size() != 0){
            this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "TempReportItemListPlugin_8", "taxc-tctsa-formplugin", new Object[0]));
        }else {
            this.getView().showErrorNotification(ResManager.loadKDString("只有禁用的可以删除。", "TempReportItemListPlugin_7", "taxc-tctsa-formplugin", new Object[0]));
        }
    }


}
