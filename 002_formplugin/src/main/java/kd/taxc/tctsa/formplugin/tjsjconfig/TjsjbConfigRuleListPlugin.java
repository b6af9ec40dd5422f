/*
 * Handles the list of fetch-configuration rules grouped under a tree. Creating a new rule is
 * refused while the tree's root node is selected, so every new rule starts under a tax-category
 * node. The tree's button panel is hidden once the base tree toolbar is set up.
 */
package kd.taxc.tctsa.formplugin.tjsjconfig;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.New;
import kd.bos.form.plugin.TemplateGroupBaseDataPlugin;

/**
 * @description: 取数配置界面插件类
 */
public class TjsjbConfigRuleListPlugin extends TemplateGroupBaseDataPlugin {

    /**
     * 树操作按钮面板key
     */
    private static final String TREE_BTN = "flexpanel_treebtn";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof New) {
            ITreeModel treeModel = this.getTreeModel();
            String currentNodeId = (String)treeModel.getCurrentNodeId();
            TreeNode root = treeModel.getRoot();
            // Example: while the root node is selected, the current node id equals the root's id,
            // so New is cancelled; selecting any child node lets it through.
            if (currentNodeId.equals(root.getId())) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择某个税种节点后再新增取数配置。", "TjsjbConfigRuleListPlugin_0", "taxc-tctsa-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * 隐藏操作按钮
     * @param e
     */
    @Override
    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);
        // This runs after super.initTreeToolbar, so the panel is hidden after the base class has
        // set up the tree toolbar.
        this.getView().setVisible(Boolean.FALSE, new String[]{TREE_BTN});
    }
}
