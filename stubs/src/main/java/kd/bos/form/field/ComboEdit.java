// Stand-in for the Kingdee Cosmic platform's ComboEdit: the control of a drop-down field; the items a plug-in gives
// it are kept and recorded.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.ComboProp;

import kd.bos.host.Described;

public class ComboEdit extends FieldEdit implements Described {

    private final List<ComboItem> comboItems = new ArrayList<>();

    public void setComboItems(List<ComboItem> items) {
        comboItems.clear();
        comboItems.addAll(items);
        record("items " + comboItems);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    /** The field's property; items given at run time take the place of those in the form resource. */
    @Override
    public IDataEntityProperty getProperty() {
        if (comboItems.isEmpty()) {
            return super.getProperty();
        }
        Map<String, String> items = new LinkedHashMap<>();
        comboItems.forEach(i -> items.put(i.getValue(), i.getCaption() == null ? i.getValue() : i.getCaption().getLocaleValue()));
        return new ComboProp(key, super.getProperty().getDisplayName().getLocaleValue(), items);
    }

    @Override
    public List<String> describe() {
        return List.of(key + " (ComboEdit) items " + comboItems);
    }
}
