/*
 * Checks a constant typed into a small dialog and, when it is numeric, inserts it into the parent
 * page's formula edit box, refreshes the parent and closes the dialog. Only a click on the save
 * button does this; an empty or non-numeric value shows a tip and leaves the dialog open.
 */
package kd.taxc.tctsa.formplugin.tjsjconfig;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.FormulaEditHelper;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @description: 常量插件
 */
public class TctsaExpressConstantPlugin extends AbstractFormPlugin {

    /**
     * 简式公式编辑插件编辑框的key
     */
    private static final String FORMULAR_FIELD = "largetextfield";


    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("save");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String sourceKey = source.getKey();
        // The steps below run in order: insert into the parent, send the parent's refresh, then
        // close this view.
        if ("save".equals(sourceKey)){
            //提示常量输入的是数字
            String constant = (String) this.getModel().getValue("constant");
            // Accepts an optional sign, digits and an optional fraction: "-12.5" and "7" pass,
            // while ".5", "1." and "1e3" fail.
            if (StringUtils.isEmpty(constant) || !constant.matches("[+-]?\\d+(\\.\\d+)?")) {
                this.getView().showTipNotification(ResManager.loadKDString("请输入数字", "TctsaExpressConstantPlugin_0", "taxc-tctsa-formplugin", new Object[0]));
                return;
            }
            //将常量插入父页面的公式编辑框
            FormulaEditHelper.insertExpression(this.getView().getParentView(), "constant", FORMULAR_FIELD, constant);
            //发送刷新
            this.getView().sendFormAction(this.getView().getParentView());
            // 关闭
            this.getView().close();
        }
    }
}
