// Stand-in for the Kingdee Cosmic platform's ComboProp: a drop-down field with its items (value -> caption).
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

public class ComboProp extends FieldProp {

    private final Map<String, String> items = new LinkedHashMap<>();

    public ComboProp(String name, String caption, Map<String, String> items) {
        super(name, caption);
        if (items != null) {
            this.items.putAll(items);
        }
    }

    /** The caption of the item with this value; the value itself when the field has no such item. */
    public String getItemByName(String value) {
        return items.getOrDefault(value, value);
    }
}
