// Part of the stand-in for the Kingdee Cosmic platform: what Cosmic keeps as designer metadata for a form,
// read from one plain resource file per form, forms/<formId>.json:
//   {"view": host view class (default kd.bos.host.FormView), "entity": bound entity (default: none),
//    "caption": "...", "plugins": [plug-in classes], "fields": {"key": "text|date|decimal|integer|long|boolean|combo|basedata|mulbasedata"},
//    "entries": {"entrykey": {"$parent": "entrykey of its parent, for a sub-entry", "$rows": "default rows", "field": "type"}},
//    "captions": {"key": "caption"}, "controls": {"key": "control class"}, "defaults": {"field": default value},
//    "opens": {"control key": "formId shown as a modal child when the control is clicked (the designer's own action)"}}
// Lists and bills read more keys ("columns", "billform", "list", "orderby", "tree", "operations"): see ListView,
// BillView and Operations. Keys keep their order as written.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class FormMeta {

    public String id;
    public String view = FormView.class.getName();
    public String entity;
    public String caption;
    public List<String> plugins = new ArrayList<>();
    public Map<String, String> fields = new LinkedHashMap<>();
    public Map<String, Map<String, String>> entries = new LinkedHashMap<>();
    public Map<String, String> captions = new LinkedHashMap<>();
    public Map<String, String> controls = new LinkedHashMap<>();
    public JSONObject extra = new JSONObject();

    public static boolean exists(String formId) {
        return Thread.currentThread().getContextClassLoader().getResource("forms/" + formId + ".json") != null;
    }

    public static FormMeta load(String formId) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("forms/" + formId + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no form resource forms/" + formId + ".json");
            }
            JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            FormMeta meta = new FormMeta();
            meta.id = formId;
            meta.extra = json;
            if (json.containsKey("view")) {
                meta.view = json.getString("view");
            }
            meta.entity = json.getString("entity");
            meta.caption = json.getString("caption");
            if (json.containsKey("plugins")) {
                meta.plugins = json.getJSONArray("plugins").toJavaList(String.class);
            }
            putAll(json.getJSONObject("fields"), meta.fields);
            putAll(json.getJSONObject("captions"), meta.captions);
            putAll(json.getJSONObject("controls"), meta.controls);
            JSONObject entries = json.getJSONObject("entries");
            if (entries != null) {
                for (String key : entries.keySet()) {
                    Map<String, String> fields = new LinkedHashMap<>();
                    putAll(entries.getJSONObject(key), fields);
                    meta.entries.put(key, fields);
                }
            }
            return meta;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putAll(JSONObject json, Map<String, String> into) {
        if (json != null) {
            for (String key : json.keySet()) {
                into.put(key, json.getString(key));
            }
        }
    }

    /** The entry that holds the field, or null for a header field. */
    public String entryOf(String field) {
        for (Map.Entry<String, Map<String, String>> e : entries.entrySet()) {
            if (e.getValue().containsKey(field)) {
                return e.getKey();
            }
        }
        return null;
    }

    public String typeOf(String field) {
        String entry = entryOf(field);
        return entry == null ? fields.get(field) : entries.get(entry).get(field);
    }

    public String parentOf(String entry) {
        Map<String, String> fields = entries.get(entry);
        return fields == null ? null : fields.get("$parent");
    }
}
