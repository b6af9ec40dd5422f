// Stand-in for kd.taxc.bdtaxr's MetadataUtil: the field keys of an entity. The stand-in store has no designer metadata,
// so the fields are those its stored rows carry: header fields, and for an entry field "entry" its rows' fields as
// "entry.field" after the entry key itself (getAllSubFieldString), or the header fields only (getAllFieldString).
package kd.taxc.bdtaxr.common.utils.metadata;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;

public class MetadataUtil {

    /** Header field keys only (entries left out), comma-separated. */
    public static String getAllFieldString(String entityNumber) {
        Set<String> fields = new LinkedHashSet<>();
        fields.add("id");
        for (DynamicObject row : DataStore.get().table(entityNumber)) {
            for (Map.Entry<String, Object> e : row.values().entrySet()) {
                if (!(e.getValue() instanceof DynamicObjectCollection)) {
                    fields.add(e.getKey());
                }
            }
        }
        return String.join(",", fields);
    }

    public static String getAllSubFieldString(String entityNumber) {
        Set<String> fields = new LinkedHashSet<>();
        fields.add("id");
        for (DynamicObject row : DataStore.get().table(entityNumber)) {
            for (Map.Entry<String, Object> e : row.values().entrySet()) {
                fields.add(e.getKey());
                if (e.getValue() instanceof DynamicObjectCollection) {
                    for (DynamicObject entry : (DynamicObjectCollection) e.getValue()) {
                        for (String sub : entry.values().keySet()) {
                            fields.add(e.getKey() + "." + sub);
                        }
                    }
                }
            }
        }
        return String.join(",", fields);
    }
}
