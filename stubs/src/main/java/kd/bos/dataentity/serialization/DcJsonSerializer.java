// Stand-in for the Kingdee Cosmic platform's DcJsonSerializer: turns a data object into a map of its bean properties plus
// a "_Type_" key holding its class's simple name (nested beans and lists the same way), and back. Deserializing creates
// the class named in "_Type_" among the types the serializer was given (or its binder knows); without "_Type_" the
// first given type is used.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public class DcJsonSerializer {

    public static final String TYPE_KEY = "_Type_";

    private final List<IDataEntityType> types;
    private final DcBinder binder;

    public DcJsonSerializer(List<IDataEntityType> types) {
        this.types = types == null ? new ArrayList<>() : types;
        this.binder = null;
    }

    public DcJsonSerializer(DcBinder binder) {
        this.types = new ArrayList<>();
        this.binder = binder;
    }

    public Map<String, Object> serializeToMap(Object dataEntity, Object option) {
        if (dataEntity == null) {
            return null;
        }
        Object json = JSON.toJSON(dataEntity);
        Map<String, Object> map = new LinkedHashMap<>();
        if (json instanceof JSONObject) {
            map.put(TYPE_KEY, dataEntity.getClass().getSimpleName());
            for (Map.Entry<String, Object> e : ((JSONObject) json).entrySet()) {
                map.put(e.getKey(), typed(e.getValue(), readProperty(dataEntity, e.getKey())));
            }
        }
        return map;
    }

    /** Adds "_Type_" to nested beans (JSON objects made from a bean) and lists of them. */
    private Object typed(Object json, Object source) {
        if (json instanceof JSONObject && source != null && !(source instanceof Map)) {
            return serializeToMap(source, null);
        }
        if (json instanceof JSONArray && source instanceof Collection) {
            List<Object> out = new ArrayList<>();
            Object[] src = ((Collection<?>) source).toArray();
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.size(); i++) {
                out.add(typed(array.get(i), i < src.length ? src[i] : null));
            }
            return out;
        }
        return json;
    }

    private static Object readProperty(Object bean, String name) {
        String getter = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[]{"get", "is"}) {
            try {
                return bean.getClass().getMethod(prefix + getter).invoke(bean);
            } catch (ReflectiveOperationException ignored) {
                // try the next accessor form
            }
        }
        return null;
    }

    public Object deserializeFromMap(Map<String, Object> map, Object option) {
        if (map == null) {
            return null;
        }
        Class<?> cls = classFor((String) map.get(TYPE_KEY));
        if (cls == null) {
            throw new IllegalArgumentException("no data type for " + map.get(TYPE_KEY));
        }
        JSONObject json = new JSONObject(untyped(map));
        return json.toJavaObject(cls);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> untyped(Map<String, Object> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (TYPE_KEY.equals(e.getKey())) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof Map) {
                v = new JSONObject(untyped((Map<String, Object>) v));
            } else if (v instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object o : (Collection<?>) v) {
                    array.add(o instanceof Map ? new JSONObject(untyped((Map<String, Object>) o)) : o);
                }
                v = array;
            }
            out.put(e.getKey(), v);
        }
        return out;
    }

    private Class<?> classFor(String typeName) {
        if (typeName != null && binder != null) {
            Class<?> c = binder.bindToType(typeName);
            if (c != null) {
                return c;
            }
        }
        for (IDataEntityType t : types) {
            if (t instanceof OrmUtils.ClassEntityType && (typeName == null || t.getName().equals(typeName))) {
                return ((OrmUtils.ClassEntityType) t).getJavaClass();
            }
        }
        return null;
    }
}
