/*
 * Opens a bill form in the given view with the given status and show type.
 */
package kd.taxc.tctsa.common.showpage;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 打开页面
 */
public class PageShowCommon {

    /**
     * 以 status 打开单据 formId 的 pkId（为空时新增），关闭时回调 closeCallBack（可为空）
     */
    public static void showBill(ShowType showType, String formId, Object pkId, IFormView view, CloseCallBack closeCallBack,
            BillOperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        // With a null pkId no primary key is set, so the form opens without a record to load.
        if (pkId != null) {
            parameter.setPkId(pkId);
        }
        parameter.setBillStatus(status);
        parameter.getOpenStyle().setShowType(showType);
        if (closeCallBack != null) {
            parameter.setCloseCallBack(closeCallBack);
        }
        // The form opens only here, after all parameters are set, so any setting made after this
        // call has no effect.
        view.showForm(parameter);
    }
}
