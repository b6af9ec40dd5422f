// Stand-in for the Kingdee Cosmic platform's BatchImportPlugin: imports rows into a bill's entity. beforeSave lets the
// plug-in check, fill and drop rows (logging why); each row left is stored as a new row of the entity, an object
// value {"number": ...} becoming the row of that number in the entity the bill's form resource names for the field
// under "basedata": {"field": "entity"} (no such row: the field stays empty).
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.host.DataStore;
import kd.bos.host.FormMeta;
import kd.bos.host.Values;

public class BatchImportPlugin {

    private String billFormId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    /** Runs the import of the rows; gives the primary keys of the rows stored. */
    public List<Object> importRows(List<ImportBillData> rows, ImportLogger logger) {
        List<ImportBillData> left = new ArrayList<>(rows);
        beforeSave(left, logger);
        JSONObject refs = FormMeta.load(billFormId).extra.getJSONObject("basedata");
        List<Object> pks = new ArrayList<>();
        for (ImportBillData data : left) {
            DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(billFormId));
            for (Map.Entry<String, Object> e : data.getData().entrySet()) {
                Object v = e.getValue();
                if (v instanceof Map) {
                    String entity = refs == null ? null : refs.getString(e.getKey());
                    Object number = ((Map<?, ?>) v).get("number");
                    v = entity == null ? null : DataStore.get().table(entity).stream()
                            .filter(r -> number != null && Values.compare(r.get("number"), number) == 0).findFirst().orElse(null);
                }
                row.set(e.getKey(), v);
            }
            pks.add(DataStore.get().save(row));
        }
        return pks;
    }
}
