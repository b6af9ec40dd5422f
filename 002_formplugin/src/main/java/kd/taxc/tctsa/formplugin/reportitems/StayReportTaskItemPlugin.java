/*
 * Shows one report task bill so the user can enter and save an amount for each report item, then
 * submit the bill or reopen it for refilling. afterCreateNewData loads the bill named by the
 * "numberid" parameter into the form and caches its id. Every later step reads that cached "pkId"
 * and reloads the bill from the database. Each edit of an amount is written straight back to the
 * bill's matching entry row by id. The save and submit operations first recompute the bill's fill
 * status ("combofield") from the form rows, and submit is accepted only when that status is "2".
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.PermissionUtils;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: 事项暂存界面
 */
public class StayReportTaskItemPlugin extends AbstractFormPlugin {
    private static final String TCTSA_REPORT_DTASK_BILL = "tctsa_report_dtask_bill";
    private static final String ENTRYENTITY1 = "entryentity1";
    private static final String ENTRYENTITY = "entryentity";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Both "numberid" and "isstay" must be passed by the opener. If either is missing, the
        // form stays empty and no pkId is cached.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object pkId = customParams.get("numberid");
        Object isstay = customParams.get("isstay");
        if (pkId == null) {
            return;
        }
        if (isstay == null) {
            return;
        }
        // Unboxing with (long) needs "numberid" to arrive as a Long; any other boxed type fails
        // the cast.
        long resultId = (long) pkId;
        this.handlerEvent(resultId, (String) isstay);
        //缓存单据id
        this.getPageCache().put("pkId", String.valueOf(resultId));
        this.getPageCache().put("isstay", String.valueOf(isstay));
    }

    @Override
    public void afterBindData(EventObject e) {
        // Without this specific permission the whole form becomes read-only, whatever "isstay"
        // says.
        boolean hasSpecificPerm = PermissionUtils.hasSpecificPerm(this.getView(), "4715a0df000000ac");
        if (!hasSpecificPerm) {
            this.getView().setStatus(OperationStatus.VIEW);
        }
    }

    /**
     * Copies header fields and both entry grids from the stored bill into a fresh form, then picks
     * the toolbar buttons from isstay. Nothing happens if no bill has this id.
     */
    private void handlerEvent(long resultId, String isstay) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(resultId, TCTSA_REPORT_DTASK_BILL);
        if (dynamicObject != null) {
            this.getModel().setValue("orgfield", dynamicObject.get("orgfield.id"));
            this.getModel().setValue("name", dynamicObject.getString("name"));
            this.getModel().setValue("billno", dynamicObject.getString("billno"));
            this.getModel().setValue("start", DateUtils.format((Date) dynamicObject.get("start")));
            this.getModel().setValue("end", DateUtils.format((Date) dynamicObject.get("end")));
            this.getModel().setValue("des", dynamicObject.getString("des"));
            DynamicObjectCollection labelsCollection = dynamicObject.getDynamicObjectCollection(ENTRYENTITY1);
            // The grids cross over: the bill's entryentity1 label rows fill the form's
            // entryentity, and the bill's entryentity report rows fill the form's entryentity1.
            // The other methods treat the form's entryentity1 as the report items.
            this.getModel().deleteEntryData(ENTRYENTITY);
            for (DynamicObject dynamic : labelsCollection) {
                int row = this.getModel().createNewEntryRow(ENTRYENTITY);
                this.getModel().setValue("labelfield", dynamic.get("labelid"), row);
            }
            DynamicObjectCollection reportCollection = dynamicObject.getDynamicObjectCollection(ENTRYENTITY);
            this.getModel().deleteEntryData(ENTRYENTITY1);
            for (DynamicObject dynamic : reportCollection) {
                int row = this.getModel().createNewEntryRow(ENTRYENTITY1);
                // The bill entry id is kept on each form row so propertyChanged can match an
                // edited row back to its bill entry.
                this.getModel().setValue("id", dynamic.get("id"), row);
                // Sequence number is 1-based, so form row 0 shows 1.
                this.getModel().setValue("xuhao", row+1, row);
                this.getModel().setValue("entryname", dynamic.get("entryname"), row);
                this.getModel().setValue("amountfield", dynamic.getString("amountfield"), row);
                // When isstay is "1", amounts are locked per row; only the refill confirmation
                // unlocks them, through showAmountfieldColum.
                if ("1".equals(isstay)) {
                    this.getView().setEnable(Boolean.FALSE, row, "amountfield");
                }
                this.getModel().setValue("note", dynamic.getString("note"), row);
            }
            this.showAndHideButton(isstay);
        }
    }

    /**
     * isstay "1" offers only refill; any other value, including null, offers save and submit.
     */
    private void showAndHideButton(String isstay) {
        if ("1".equals(isstay)) {
            this.getView().setVisible(Boolean.FALSE, "save");
            this.getView().setVisible(Boolean.FALSE, "submit");
            this.getView().setVisible(Boolean.TRUE, "refill");
        } else {
            this.getView().setVisible(Boolean.TRUE, "save");
            this.getView().setVisible(Boolean.TRUE, "submit");
            this.getView().setVisible(Boolean.FALSE, "refill");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Failed or result-less operations are ignored.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            String pkId = this.getPageCache().get("pkId");
            // Save is refused when the bill is already submitted; otherwise the fill status is
            // recomputed from the form rows before the success message.
            if ("donothingsave".equals(args.getOperateKey())) {
                Boolean isSubmit = this.checkSubmitstatus(pkId);
                if (isSubmit) {
                    return;
                }
                this.updateCombofieldStatus();
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "StayReportTaskItemPlugin_0", "taxc-tctsa-formplugin"));
            } else if ("donothingsumbit".equals(args.getOperateKey())) {
                Boolean isSubmit = this.checkSubmitstatus(pkId);
                if (isSubmit) {
                    return;
                }
                this.updateCombofieldStatus();
                // submitStatus returns true when it blocked the submit, so true means stop here.
                Boolean notPassed = this.submitStatus(pkId, false);
                if (notPassed) {
                    return;
                }
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("提交成功！", "StayReportTaskItemPlugin_1", "taxc-tctsa-formplugin"));
                this.getModel().setDataChanged(false);
                this.getView().close();
                // The parent list is refreshed and the action pushed to the parent view so the
                // bill's new state shows there after this form closes.
                this.getView().getParentView().updateView("billlistap");
                this.getView().sendFormAction(this.getView().getParentView());
            } else if ("donothingrefill".equals(args.getOperateKey())) {
                // Refill does nothing yet. It only asks for confirmation, and the real work
                // happens in confirmCallBack under the "refill" id.
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("refill", this);
                this.getView().showConfirm(ResManager.loadKDString("重新填报将覆盖历史数据 确定需要重新填报？", "StayReportTaskItemPlugin_2", "taxc-tctsa-formplugin"), MessageBoxOptions.OKCancel, confirmCallBacks);
            } else if (args.getOperateKey().equals("save2") && args.getOperationResult().isSuccess()) {
                this.getView().close();
            }
        }
    }

    /**
     * Loads the bill by the cached id. It returns true, after showing an error, when its
     * submitstatus is "1"; otherwise it returns false.
     */
    private Boolean checkSubmitstatus(String pkId) {
        Long[] pkIdLong = new Long[5];
        pkIdLong[0] = Long.parseLong(pkId);
        DynamicObject[] summaries = BusinessDataServiceHelper.load(pkIdLong, EntityMetadataCache.getDataEntityType( TCTSA_REPORT_DTASK_BILL ));
        for (DynamicObject summary : summaries) {
            if ("1".equals(summary.getString("submitstatus"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前状态为已提交状态，不允许修改保存以及提交！", "StayReportTaskItemPlugin_5", "taxc-tctsa-formplugin"));
                return true;
            }
        }
        return false;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes on the refill dialog acts. The buttons are switched and the amount column
        // unlocked before submitStatus runs, so they change even if submitStatus then refuses
        // because the fill status is not "2".
        if (StringUtils.equals("refill", messageBoxClosedEvent.getCallBackId())
                && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            this.getView().setVisible(Boolean.TRUE, "save");
            this.getView().setVisible(Boolean.TRUE, "submit");
            this.getView().setVisible(Boolean.FALSE, "refill");
            this.showAmountfieldColum("amountfield");
            this.submitStatus(this.getPageCache().get("pkId"), true);
        }
    }

    /**
     * Enables the given column on every row of the report grid (entryentity1).
     */
    private void showAmountfieldColum(String columKey) {
        int rowCount = this.getModel().getEntryRowCount(ENTRYENTITY1);
        for (int row = 0; row < rowCount; row++) {
            this.getView().setEnable(Boolean.TRUE, row, columKey);
        }
    }

    /**
     * Returns true after showing an error when the bill's combofield is not "2". Otherwise it sets
     * submitstatus to "2" for a refill or "1" for a submit and saves it. For example, a submit
     * with combofield "2" stores "1" and returns false.
     */
    private Boolean submitStatus(String pkId, Boolean isFill) {
        Long[] pkIdLong = new Long[5];
        pkIdLong[0] = Long.parseLong(pkId);
        String combofield = "";
        DynamicObject[] summaries  = BusinessDataServiceHelper.load(pkIdLong, EntityMetadataCache.getDataEntityType( TCTSA_REPORT_DTASK_BILL ));
        for (DynamicObject summary : summaries) {
            // With several bills loaded, the last one's combofield decides.
            combofield = summary.getString("combofield");
        }
        if (!"2".equals(combofield)) {
            this.getView().showErrorNotification(ResManager.loadKDString("有事项未进行金额填报，请完成填报再提交。", "StayReportTaskItemPlugin_3", "taxc-tctsa-formplugin"));
            return true;
        }
        for (DynamicObject summary : summaries) {
            summary.set("submitstatus", isFill ? "2" : "1");
        }
        SaveServiceHelper.save(summaries);
        return false;
    }

    /**
     * Counts report rows whose amount is not null and stores the result as the bill's combofield.
     * For 3 rows with 2 amounts the status is "1"; with 3 of 3 it is "2"; with 0 of 3 it is "0".
     */
    private void updateCombofieldStatus() {
        int rowCount = this.getModel().getEntryRowCount(ENTRYENTITY1);
        int record = 0;
        String status = "";
        for (int row = 0; row < rowCount; row++) {
            if (this.getModel().getValue("amountfield", row) != null) {
                record++;
            }
        }
        // With no rows the status stays "", which submitStatus treats as not filled.
        if (rowCount > 0) {
            if (record == 0) {
                status = "0";
            } else if (record > 0 && rowCount != record) {
                status = "1";
            } else if (record > 0 && rowCount == record) {
                status = "2";
            }
        }
        String pkId = this.getPageCache().get("pkId");
        Long[] pkIdLong = new Long[5];
        pkIdLong[0] = Long.parseLong(pkId);
        DynamicObject[] summaries = BusinessDataServiceHelper.load(pkIdLong, EntityMetadataCache.getDataEntityType( TCTSA_REPORT_DTASK_BILL ));
        for (DynamicObject summary : summaries) {
            summary.set("combofield", status);
            // The modifier and modify date are stamped on each recompute, even when the status is
            // unchanged.
            summary.set("modifier", RequestContext.get().getUserId());
            summary.set("modifydate", new Date());
        }
        SaveServiceHelper.save(summaries);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        String pkId = this.getPageCache().get("pkId");
        if (pkId == null) {
            return;
        }
        Long[] pkIdLong = new Long[5];
        pkIdLong[0] = Long.parseLong(pkId);
        if ("amountfield".equals(name)) {
            int rowCount = this.getModel().getEntryRowCount(ENTRYENTITY1);
            Map<Long, Map<String, BigDecimal>> map = new LinkedHashMap<>();
            for (int row = 0; row < rowCount; row++) {
                Long id = (Long) this.getModel().getValue("id", row);
                // Rows are keyed by bill entry id; if two rows carry the same id, the later row's
                // amount wins.
                Map<String, BigDecimal> decimalMap = map.computeIfAbsent(id, k -> new HashMap<>());
                decimalMap.put("amountfield", (BigDecimal) this.getModel().getValue("amountfield", row));
            }
            DynamicObject[] summaries = BusinessDataServiceHelper.load(pkIdLong, EntityMetadataCache.getDataEntityType( TCTSA_REPORT_DTASK_BILL ));
            for (DynamicObject summary : summaries) {
                DynamicObjectCollection reportCollection = summary.getDynamicObjectCollection(ENTRYENTITY);
                for (DynamicObject dynamic : reportCollection) {
                    Long id = dynamic.getLong("id");
                    if (map.get(id) != null) {
                        // A cleared amount is written as null, so emptying a cell also clears the
                        // stored value.
                        BigDecimal amountfield = map.get(id).get("amountfield") == null ? null : BigDecimalUtil.toBigDecimal(map.get(id).get("amountfield"));
                        dynamic.set("amountfield", amountfield);
                    }
                }
            }
            // The save runs on every single amount change, not only on the save operation.
            SaveServiceHelper.save(summaries);
        }
    }

}
