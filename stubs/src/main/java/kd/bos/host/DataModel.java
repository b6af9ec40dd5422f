// Part of the stand-in for the Kingdee Cosmic platform: a form's data model over one DynamicObject; a change of
// a field's value fires the plug-ins' propertyChanged, as the platform does. New data holds an entry's default
// rows ("$rows": n in the entry's resource), made without row events, as the designer's default row count.
// Text fields of new data and new entry rows hold "", the resource's "defaults": {"field": value} set fields.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.plugin.IFormPlugin;

public class DataModel implements IDataModel {

    private final FormView view;
    private final FormMeta meta;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean dataChanged;
    private boolean initializing;

    public DataModel(FormView view, FormMeta meta) {
        this.view = view;
        this.meta = meta;
        createNewData();
    }

    /** New data: the header with every field empty ("" for text) but for the resource's "defaults", and the
     *  entries with their default rows. */
    public final void createNewData() {
        MainEntityType type = new MainEntityType(meta.entity == null ? meta.id : meta.entity);
        meta.captions.forEach(type::setCaption);
        DynamicObject data = new DynamicObject(type);
        for (Map.Entry<String, String> f : meta.fields.entrySet()) {
            data.set(f.getKey(), empty(f.getKey(), f.getValue(), data));
        }
        Map<String, Object> defaults = meta.extra.getJSONObject("defaults");
        if (defaults != null) {
            defaults.forEach((k, v) -> data.set(k, convert(meta.typeOf(k), v, data, k)));
        }
        setDataEntity(data);
        meta.entries.forEach((entry, fields) -> {
            for (int i = fields.containsKey("$rows") && meta.parentOf(entry) == null ? Integer.parseInt(fields.get("$rows")) : 0; i > 0; i--) {
                newRow(entry);
            }
        });
    }

    /** A field's value in new data: an empty collection for mulbasedata, false for a check box, "" for text
     *  fields (the platform's empty text), else null (an unpicked combo too). */
    private static Object empty(String key, String type, DynamicObject owner) {
        if ("mulbasedata".equals(type)) {
            return new DynamicObjectCollection(new DynamicObjectType(key), owner);
        }
        if ("text".equals(type)) {
            return "";
        }
        return "boolean".equals(type) ? Boolean.FALSE : null;
    }

    public void setDataEntity(DynamicObject data) {
        this.dataEntity = data;
        currentRows.clear();
        dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The includeEntry flag is ignored: this stub returns the same object, entry rows included, as
     * the no-argument overload. On the platform, true asks for the entry rows to be included in
     * the returned data.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    private DynamicObject owner(String key, int row, int parentRow) {
        String entry = meta.entryOf(key);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = rows(entry, parentRow);
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    private DynamicObjectCollection rows(String entry, int parentRow) {
        String parent = meta.parentOf(entry);
        if (parent == null) {
            return dataEntity.getDynamicObjectCollection(entry);
        }
        DynamicObjectCollection parents = rows(parent, -1);
        int index = parentRow < 0 ? getEntryCurrentRowIndex(parent) : parentRow;
        if (index < 0 || index >= parents.size()) {
            return new DynamicObjectCollection(new DynamicObjectType(entry), null);
        }
        return parents.get(index).getDynamicObjectCollection(entry);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject owner = owner(key, row, -1);
        if (owner == null) {
            return null;
        }
        if (meta.entries.containsKey(key)) {
            return owner.getDynamicObjectCollection(key);
        }
        return convert(meta.typeOf(key), owner.get(key), owner, key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        setValue(key, value, row, -1);
    }

    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        DynamicObject owner = owner(key, row, parentRow);
        if (owner == null) {
            return;
        }
        Object old = convert(meta.typeOf(key), owner.get(key), owner, key);
        Object now = convert(meta.typeOf(key), value, owner, key);
        owner.set(key, now);
        if (same(old, now)) {
            return;
        }
        dataChanged = true;
        String entry = meta.entryOf(key);
        int rowIndex = entry == null ? 0 : (row < 0 ? getEntryCurrentRowIndex(entry) : row);
        view.record(key + (entry == null ? "" : "[" + rowIndex + "]") + " = " + FormView.show(now));
        if (initializing) {
            return;
        }
        PropertyChangedArgs args = new PropertyChangedArgs(owner.getDynamicObjectType().getProperty(key),
                new ChangeData[]{new ChangeData(rowIndex, old, now)});
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.propertyChanged(args);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObjectCollection || b instanceof DynamicObjectCollection) {
            return false;
        }
        if (a instanceof DynamicObject || b instanceof DynamicObject || a instanceof BigDecimal || b instanceof BigDecimal) {
            return a != null && b != null && Values.compare(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    /** Turns a value into what a field of the type holds: dates, decimals, referenced rows. */
    private Object convert(String type, Object value, DynamicObject owner, String key) {
        if (type == null || (value == null && !"mulbasedata".equals(type))) {
            return value;
        }
        switch (type) {
            case "date":
            case "datetime":
                return Values.toDate(value);
            case "decimal":
                return Values.toDecimal(value);
            case "integer":
                return "".equals(value) ? null : (int) Values.toLong(value);
            case "long":
                return "".equals(value) ? null : Values.toLong(value);
            case "boolean":
                return Values.toBoolean(value);
            case "basedata":
                if (value instanceof DynamicObject) {
                    return value;
                }
                return "".equals(value) || Values.toLong(value) == 0L ? null : DataStore.get().findById(value);
            case "mulbasedata":
                return toMulBasedata(value, owner, key);
            case "text":
            case "combo":
                return value.toString();
            default:
                return value;
        }
    }

    private Object toMulBasedata(Object value, DynamicObject owner, String key) {
        if (value instanceof DynamicObjectCollection) {
            return value;
        }
        List<Object> items = new ArrayList<>();
        if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value instanceof Object[]) {
            items.addAll(java.util.Arrays.asList((Object[]) value));
        } else if (value instanceof String) {
            items.addAll(java.util.Arrays.asList(((String) value).split(",")));
        } else if (value != null) {
            items.add(value);
        }
        DynamicObjectCollection c = new DynamicObjectCollection(new DynamicObjectType(key), owner);
        for (Object item : items) {
            DynamicObject target = item instanceof DynamicObject ? (DynamicObject) item : DataStore.get().findById(item);
            if (target != null) {
                DynamicObject row = c.addNew();
                row.set("pkid", 0L);
                row.set("fbasedataid", target);
                row.set("fbasedataid_id", target.getPkValue());
            }
        }
        return c;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return rows(entryKey, -1);
    }

    @Override
    public DynamicObject[] getEntryEntity(String entryKey, int start, int end) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        return rows.subList(Math.max(0, start), Math.min(end, rows.size())).toArray(new DynamicObject[0]);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return rows(entryKey, -1).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObject row = newRow(entryKey);
        int index = rows(entryKey, -1).size() - 1;
        setEntryCurrentRowIndex(entryKey, index);
        dataChanged = true;
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(new EntryProp(entryKey), new RowDataEntity[]{new RowDataEntity(index, row)});
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.afterAddRow(args);
        }
        return index;
    }

    private DynamicObject newRow(String entryKey) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        DynamicObject row = rows.addNew();
        for (Map.Entry<String, String> f : meta.entries.getOrDefault(entryKey, new HashMap<>()).entrySet()) {
            if (!f.getKey().startsWith("$")) {
                row.set(f.getKey(), empty(f.getKey(), f.getValue(), row));
            }
        }
        row.set("seq", rows.size());
        return row;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(new EntryProp(entryKey), new int[]{row});
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.beforeDeleteRow(before);
        }
        if (before.isCancel()) {
            return;
        }
        DynamicObjectCollection rows = rows(entryKey, -1);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
            dataChanged = true;
        }
        AfterDeleteRowEventArgs after = new AfterDeleteRowEventArgs(new EntryProp(entryKey), new int[]{row});
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.afterDeleteRow(after);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        rows(entryKey, -1).clear();
        currentRows.remove(entryKey);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** While the platform creates new data (afterCreateNewData) a value set fires no propertyChanged. */
    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }
}
