// Stand-in for the Kingdee Cosmic platform's EntityTypeUtil: the columns an entity offers to a filter grid, read
// from the entity's form resource (forms/<entity>.json): one column per header field, entry fields with their
// entry, a basedata field as its ".number" and ".name" columns. Each column is a map with fieldName, fieldCaption
// ("caption", "entry caption.caption", "basedata caption.名称"), type, entryEntity (the entity or the entry) and
// entityId.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.host.FormMeta;

public class EntityTypeUtil {

    public List<Map<String, Object>> getFilterColumns(MainEntityType entityType) {
        List<Map<String, Object>> columns = new ArrayList<>();
        String entity = entityType.getName();
        if (!FormMeta.exists(entity)) {
            return columns;
        }
        FormMeta meta = FormMeta.load(entity);
        addColumns(columns, meta, entity, entity, null, meta.fields);
        for (Map.Entry<String, Map<String, String>> e : meta.entries.entrySet()) {
            addColumns(columns, meta, entity, e.getKey(), meta.captions.getOrDefault(e.getKey(), e.getKey()), e.getValue());
        }
        return columns;
    }

    private static void addColumns(List<Map<String, Object>> columns, FormMeta meta, String entity, String owner,
            String ownerCaption, Map<String, String> fields) {
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (f.getKey().startsWith("$")) {
                continue;
            }
            String caption = meta.captions.getOrDefault(f.getKey(), f.getKey());
            if (ownerCaption != null) {
                caption = ownerCaption + "." + caption;
            }
            String type = f.getValue();
            if ("basedata".equals(type) || "mulbasedata".equals(type)) {
                columns.add(column(f.getKey() + ".number", caption + ".编码", type, owner, entity));
                columns.add(column(f.getKey() + ".name", caption + ".名称", type, owner, entity));
            } else {
                columns.add(column(f.getKey(), caption, type, owner, entity));
            }
        }
    }

    private static Map<String, Object> column(String name, String caption, String type, String owner, String entity) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("fieldName", name);
        c.put("fieldCaption", caption);
        c.put("type", type);
        c.put("entryEntity", owner);
        c.put("entityId", entity);
        return c;
    }
}
