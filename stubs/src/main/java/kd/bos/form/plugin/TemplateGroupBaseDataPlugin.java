// Stand-in for the Kingdee Cosmic platform's TemplateGroupBaseDataPlugin: the plug-in of a base-data list with a
// group tree beside it; it gives the tree model and builds the tree's toolbar when the list initializes.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.host.ListView;
import kd.bos.list.plugin.AbstractListPlugin;

public class TemplateGroupBaseDataPlugin extends AbstractListPlugin {

    public TemplateGroupBaseDataPlugin() {
    }

    @Override
    public void initialize() {
        initTreeToolbar(new EventObject(getView()));
    }

    public void initTreeToolbar(EventObject e) {
    }

    public ITreeModel getTreeModel() {
        return ((ListView) getView()).getTreeModel();
    }
}
