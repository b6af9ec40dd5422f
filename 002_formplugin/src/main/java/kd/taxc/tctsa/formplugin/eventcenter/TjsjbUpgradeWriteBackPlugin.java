/*
 * Lets a user start, from a form, a one-off upgrade of historical data into the statistical tax
 * table. Clicking btnok opens an OK/Cancel confirmation tagged with CALLBACKID. When that dialog
 * closes, confirmCallBack checks the tag and the Yes result, reads the taxtypeselect field from
 * the form model and passes it to a remote business service. invokeBizService logs any exception
 * and turns it into a false return, so the callback only chooses between a success message and an
 * error notification.
 */
package kd.taxc.tctsa.formplugin.eventcenter;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DispatchServiceHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TjsjbUpgradeWriteBackPlugin extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(TjsjbUpgradeWriteBackPlugin.class);
 
    /**
     * Links the dialog opened in click to its handling in confirmCallBack; if the ids differed,
     * the callback would ignore the dialog.
     */
    private static final String CALLBACKID = "TjsjbUpgradeWriteBackPlugin";
    private static final String ERROR_MSG = "running with error for appId %s, serviceName %s";

    @Override
    public void registerListener(EventObject e) {
        // Without this registration, click is never called for the OK button.
        addClickListeners("btnok");
    }


    @Override
    public void click(EventObject evt) {
        Button source = (Button) evt.getSource();
        if ("btnok".equals(source.getKey())) {
            ConfirmCallBackListener callBack = new ConfirmCallBackListener(CALLBACKID, this);
            String msg = ResManager.loadKDString("数据迁移", "TjsjbUpgradeWriteBackPlugin_0", "taxc-tctsa-formplugin", new Object[0]);
            String detail = ResManager.loadKDString("确定要升级当前历史数据到统计税金表去？升级过程可能会花费一段时间，请耐心等待！", "TjsjbUpgradeWriteBackPlugin_1", "taxc-tctsa-formplugin", new Object[0]);
            getView().showConfirm(msg, detail, MessageBoxOptions.OKCancel, ConfirmTypes.Delete, callBack);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if (CALLBACKID.equals(messageBoxClosedEvent.getCallBackId())) {
            // Cancel, or any other way of closing the dialog, gives a different result and does
            // nothing.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                String taxtypeselect = (String)this.getView().getModel().getValue("taxtypeselect");
                if (!invokeBizService("tctsa", taxtypeselect,"TjsjbDataMigrationUpgradeService")) {
                    getView().showErrorNotification(ResManager.loadKDString("数据升级失败，请查看日志。", "TjsjbUpgradeWriteBackPlugin_3", "taxc-tctsa-formplugin", new Object[0]));
                    return;
                }
                getView().showMessage(ResManager.loadKDString("当前数据升级完毕！", "TjsjbUpgradeWriteBackPlugin_2", "taxc-tctsa-formplugin", new Object[0]));
            }
        }
    }


    private boolean invokeBizService(String appId, String taxtypeselect, String serviceName) {
        try {
            // Calls beforeExecuteSqlWithResult on the named service in the taxc cloud, with the
            // selected tax type as the first of four arguments; the return value is discarded, so
            // success means only that no exception was thrown.
            DispatchServiceHelper.invokeBizService("taxc", appId, serviceName, "beforeExecuteSqlWithResult", new Object[]{taxtypeselect, null, null, null});
            return true;
        } catch (Exception e) {
            LOGGER.error(String.format(ERROR_MSG, appId, serviceName), e);
            return false;
        }
    }
}
