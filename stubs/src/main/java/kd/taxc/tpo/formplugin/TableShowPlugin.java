// Stand-in for the tax app kd.taxc.tpo's table picker (form tpo_table_show): the user picks a data-source table and one
// of its fields; OK returns them to the opener as text ids {"tableid", "fieldid"}, as the opener reads them.
package kd.taxc.tpo.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class TableShowPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            Map<String, String> picked = new HashMap<>();
            picked.put("tableid", (String) getModel().getValue("tableid"));
            picked.put("fieldid", (String) getModel().getValue("fieldid"));
            getView().returnDataToParent(picked);
            getView().close();
        }
    }
}
