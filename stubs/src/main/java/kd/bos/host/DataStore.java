// Part of the stand-in for the Kingdee Cosmic platform: the in-memory data store that replaces the database.
// Rows come from JSON data files {"entity_number": [ {row}, ... ]}; entries are arrays under their entry key;
// a reference to basedata is the referenced row's id (ids are unique across the store) or an inline object; a date as
// text ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss") loads as a Date. Saving stores a copy, so the saved object and the
// stored row part (as a loaded row is a fresh object on the platform); snapshot/restore put back what a rolled-back
// transaction wrote.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public final class DataStore {

    private static final DataStore INSTANCE = new DataStore();

    private static final Pattern DATE_TEXT = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

    private final Map<String, List<DynamicObject>> tables = new LinkedHashMap<>();
    private final Map<Long, DynamicObject> byId = new LinkedHashMap<>();
    private long nextId = 100000000L;

    private DataStore() {
    }

    public static DataStore get() {
        return INSTANCE;
    }

    public synchronized void clear() {
        tables.clear();
        byId.clear();
        nextId = 100000000L;
    }

    public void load(Path file) throws IOException {
        load(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    public void loadResource(String name) throws IOException {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("no data resource " + name);
            }
            load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public synchronized void load(String json) {
        JSONObject root = JSON.parseObject(json);
        List<DynamicObject> added = new ArrayList<>();
        for (String entity : root.keySet()) {
            JSONArray rows = root.getJSONArray(entity);
            MainEntityType type = new MainEntityType(entity);
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = toObject(rows.getJSONObject(i), type, added);
                table(entity).add(row);
            }
        }
        for (DynamicObject row : added) {
            long id = Values.toLong(row.getPkValue());
            nextId = Math.max(nextId, id + 1);
        }
        for (DynamicObject row : added) {
            if (row.getPkValue() == null) {
                row.set("id", nextId++);
            }
            byId.put(Values.toLong(row.getPkValue()), row);
        }
        for (DynamicObject row : added) {
            resolveShells(row);
        }
    }

    private DynamicObject toObject(JSONObject json, DynamicObjectType type, List<DynamicObject> added) {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            row.set(e.getKey(), toValue(e.getKey(), e.getValue(), row, added));
        }
        if (json.size() != 1 || !json.containsKey("id")) {
            added.add(row);
        }
        return row;
    }

    private Object toValue(String key, Object v, DynamicObject owner, List<DynamicObject> added) {
        if (v instanceof JSONObject) {
            return toObject((JSONObject) v, new DynamicObjectType(key), added);
        }
        if (v instanceof JSONArray) {
            JSONArray array = (JSONArray) v;
            if (!array.isEmpty() && !(array.get(0) instanceof JSONObject)) {
                List<Object> list = new ArrayList<>();
                for (Object o : array) {
                    list.add(toValue(key, o, owner, added));
                }
                return list;
            }
            DynamicObjectCollection c = new DynamicObjectCollection(new DynamicObjectType(key), owner);
            for (int i = 0; i < array.size(); i++) {
                c.add(toObject(array.getJSONObject(i), c.getDynamicObjectType(), added));
            }
            return c;
        }
        if (v instanceof Integer || v instanceof BigInteger) {
            return ((Number) v).longValue();
        }
        if (v instanceof Double || v instanceof Float) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && DATE_TEXT.matcher((String) v).matches()) {
            return Values.toDate(v);
        }
        return v;
    }

    /** An inline object that holds only an id stands for the stored row with that id. */
    private void resolveShells(DynamicObject row) {
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                DynamicObject o = (DynamicObject) v;
                if (o.values().size() == 1 && o.getPkValue() != null) {
                    DynamicObject target = byId.get(Values.toLong(o.getPkValue()));
                    if (target != null) {
                        e.setValue(target);
                    }
                }
            } else if (v instanceof DynamicObjectCollection) {
                for (DynamicObject child : (DynamicObjectCollection) v) {
                    resolveShells(child);
                }
            }
        }
    }

    public synchronized List<DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public synchronized DynamicObject findById(Object id) {
        if (id instanceof DynamicObject) {
            return (DynamicObject) id;
        }
        try {
            return byId.get(Values.toLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The stored row of the entity with the primary key, or null. */
    public synchronized DynamicObject find(String entity, Object pk) {
        for (DynamicObject row : table(entity)) {
            if (pk != null && !"".equals(pk) && Values.compare(row.getPkValue(), pk) == 0) {
                return row;
            }
        }
        return null;
    }

    public synchronized long newId() {
        return nextId++;
    }

    /** Saves a copy of a row under its entity (into the stored row of its id, if any): new rows get ids, entry rows too. */
    public synchronized Object save(DynamicObject row) {
        String entity = row.getDynamicObjectType().getName();
        assignIds(row);
        Object pk = row.getPkValue();
        DynamicObject stored = find(entity, pk);
        if (stored == null) {
            stored = new DynamicObject(row.getDynamicObjectType());
            table(entity).add(stored);
        }
        copyValues(row, stored);
        index(stored);
        return pk;
    }

    /** A copy of a row and its entries; references to other rows stay shared. */
    public static DynamicObject copy(DynamicObject row) {
        DynamicObject out = new DynamicObject(row.getDynamicObjectType());
        copyValues(row, out);
        return out;
    }

    private static void copyValues(DynamicObject from, DynamicObject to) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : from.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                DynamicObjectCollection c = new DynamicObjectCollection(rows.getDynamicObjectType(), to);
                rows.forEach(child -> c.add(copy(child)));
                v = c;
            }
            values.put(e.getKey(), v);
        }
        to.values().clear();
        to.values().putAll(values);
    }

    private void index(DynamicObject row) {
        byId.put(Values.toLong(row.getPkValue()), row);
        for (Object v : row.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(this::index);
            }
        }
    }

    /** What the store holds now: its tables, its ids and each stored row's values. */
    public synchronized Object snapshot() {
        Map<String, List<DynamicObject>> tableCopy = new LinkedHashMap<>();
        Map<DynamicObject, DynamicObject> rowCopies = new IdentityHashMap<>();
        tables.forEach((entity, rows) -> {
            tableCopy.put(entity, new ArrayList<>(rows));
            rows.forEach(r -> rowCopies.put(r, copy(r)));
        });
        return new Object[]{tableCopy, rowCopies, new LinkedHashMap<>(byId)};
    }

    /** Puts back what a snapshot held (the writes made since are undone). */
    @SuppressWarnings("unchecked")
    public synchronized void restore(Object snapshot) {
        Object[] s = (Object[]) snapshot;
        tables.clear();
        tables.putAll((Map<String, List<DynamicObject>>) s[0]);
        ((Map<DynamicObject, DynamicObject>) s[1]).forEach((row, values) -> copyValues(values, row));
        byId.clear();
        byId.putAll((Map<Long, DynamicObject>) s[2]);
        tables.values().forEach(rows -> rows.forEach(this::index));
    }

    private void assignIds(DynamicObject row) {
        if (row.getPkValue() == null || Values.toLong(row.getPkValue()) == 0L) {
            row.set("id", newId());
        }
        for (Object v : row.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject child : (DynamicObjectCollection) v) {
                    assignIds(child);
                }
            }
        }
    }

    public synchronized void delete(String entity, DynamicObject row) {
        table(entity).removeIf(r -> Values.compare(r.getPkValue(), row.getPkValue()) == 0);
        byId.remove(Values.toLong(row.getPkValue()));
    }
}
