// Stand-in for the Kingdee Cosmic platform's DynamicObject: one row of an entity, its values kept in a map.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.host.Values;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType dt) {
        this.type = dt == null ? new DynamicObjectType("") : dt;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The value under the key; a dotted key walks through referenced rows. */
    public Object get(String property) {
        if (values.containsKey(property)) {
            return values.get(property);
        }
        int dot = property.indexOf('.');
        if (dot > 0) {
            String head = property.substring(0, dot);
            String rest = property.substring(dot + 1);
            Object v = values.get(head);
            if (v != null && !(v instanceof DynamicObject) && "id".equals(rest)) {
                return v;
            }
            DynamicObject ref = getDynamicObject(head);
            return ref == null ? null : ref.get(rest);
        }
        return null;
    }

    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    public boolean containsProperty(String property) {
        return values.containsKey(property);
    }

    public Map<String, Object> values() {
        return values;
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public String getString(String property) {
        return Values.toText(get(property));
    }

    public long getLong(String property) {
        return Values.toLong(get(property));
    }

    public BigDecimal getBigDecimal(String property) {
        BigDecimal v = Values.toDecimal(get(property));
        return v == null ? BigDecimal.ZERO : v;
    }

    public BigDecimal getBigDecimal(int index) {
        BigDecimal v = Values.toDecimal(get(index));
        return v == null ? BigDecimal.ZERO : v;
    }

    public boolean getBoolean(String property) {
        return Values.toBoolean(get(property));
    }

    public Date getDate(String property) {
        return Values.toDate(get(property));
    }

    /** A reference kept as the row id is looked up in the store, as the platform loads basedata. */
    public DynamicObject getDynamicObject(String property) {
        Object v = get(property);
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if (v == null || v instanceof DynamicObjectCollection || "".equals(v)) {
            return null;
        }
        return DataStore.get().findById(v);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        Object v = values.get(property);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection c = new DynamicObjectCollection(new DynamicObjectType(property), this);
        values.put(property, c);
        return c;
    }

    public ILocaleString getLocaleString(String property) {
        return new LocaleString(getString(property));
    }

    public Object getPkValue() {
        return values.get("id");
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
