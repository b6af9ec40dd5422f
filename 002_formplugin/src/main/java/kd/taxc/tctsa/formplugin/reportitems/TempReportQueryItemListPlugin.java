/*
 * List plugin for querying temporary report tasks, filtered to rows with billstatus "1" and
 * submitstatus "1". Clicking a bill number opens TCTSA_STAY_REPORT_DTASK in a new main tab,
 * passing the record's key as "numberid" and "isstay" as "1". After a successful "donothing"
 * operation with rows selected, a confirmation is shown under the callback id "refill". On Yes,
 * each selected task gets submitstatus and combofield "2" and is saved in one batch. After the
 * refresh those rows drop out of the list, since they no longer match submitstatus "1".
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 临时填报-填报事项查询
 */
public class TempReportQueryItemListPlugin extends AbstractListPlugin {
    private static final String TCTSA_REPORT_DTASK_BILL = "tctsa_report_dtask_bill"; //任务
    public static final String TCTSA_STAY_REPORT_DTASK = "tctsa_stay_report_dtask"; //单据链接打开的表单

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
    }

    /**
     * 设置过滤条件
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        qFilters.add(new QFilter("billstatus","=","1")); //单据状态过滤
        qFilters.add(new QFilter("submitstatus","=","1")); //业务状态为已提交
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink action is cancelled for every field, but only the billno field
        // opens a form.
        args.setCancel(true);
        BillList list = (BillList)args.getHyperLinkClickEvent().getSource();
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        // 点击单据编号链接
        if ("billno".equals(args.getHyperLinkClickEvent().getFieldName())) {
            this.openBill(currentSelectedRowInfo.getPrimaryKeyValue(),TCTSA_STAY_REPORT_DTASK);
        }
    }

    private void openBill(Object pkValue, String entity) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(entity);
        // The page id combines this page, the entity and the key, so each record gets its own page
        // id.
        parameter.setPageId(this.getView().getPageId() + entity + pkValue);
        Map<String, Object> customParams = new HashMap(4);
        customParams.put("numberid", pkValue);
        customParams.put("isstay", "1");
        parameter.setCustomParams(customParams);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if (args.getOperationResult() != null&&"donothing".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()){
            BillList billlist = (BillList)(Object) this.getControl("billlistap");
            if(billlist != null) {
                ListSelectedRowCollection selectedRowCollection = billlist.getSelectedRows();
                // An empty or missing selection only shows a tip, and no confirmation is raised.
                if (selectedRowCollection == null || selectedRowCollection.size() <= 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TempReportQueryItemListPlugin_1", "taxc-tdm-formplugin", new Object[0]));
                } else {
                    // 用于回调时根据标识处理后续业务逻辑
                    ConfirmCallBackListener confirmTipsCallBacks = new ConfirmCallBackListener("refill", this);
                    //重新填报
                    this.getView().showConfirm(ResManager.loadKDString("重新填报将覆盖历史数据 确定需要重新填报？", "TempReportQueryItemListPlugin_0", "taxc-tctsa-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmTipsCallBacks);
                }
            }
        }
    }

    /**
     * 当确定或取消时会自动触发confirmCallBack()方法
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // 判断是否是“重新填报”
        if (StringUtils.equals("refill", messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            BillList billlist = (BillList)(Object) this.getControl("billlistap");
            // The selection is read again when the confirmation closes, not taken from the moment
            // the prompt was shown.
            ListSelectedRowCollection selectedRowCollection = billlist.getSelectedRows();
            List<Object> pks = selectedRowCollection.stream().map( ListSelectedRow::getPrimaryKeyValue ).collect(Collectors.toList());
            List<DynamicObject> summaryGroupDataList = new ArrayList<>(16);

            for (Object pkId : pks) { //循环pks
                // Each selected task is loaded in full, one call per key, before its statuses are
                // changed.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkId, TCTSA_REPORT_DTASK_BILL);
                dynamicObject.set("submitstatus","2");
                dynamicObject.set("combofield","2");
                summaryGroupDataList.add(dynamicObject);
            }
            SaveServiceHelper.save(summaryGroupDataList.toArray(new DynamicObject[0]));
            // After the refresh, the updated rows no longer match the submitstatus "1" filter and
            // disappear from the list.
            billlist.refresh();
            this.getView().showSuccessNotification(ResManager.loadKDString("重新填报成功。", "TempReportQueryItemListPlugin_2", "taxc-tctsa-formplugin", new Object[0]));
        }
    }
}
