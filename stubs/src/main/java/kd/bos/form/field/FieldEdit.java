// Stand-in for the Kingdee Cosmic platform's FieldEdit: the control that edits a field. Its property (type and
// caption) comes from the form resource ("fields"/"entries" types, "captions", and for drop-downs an optional
// "combos": {"field": {"value": "caption"}}); its binding value is the field's value as the client holds it: a
// basedata value as [id, name, number], a multi-basedata value as a list of those, a date as "yyyy-MM-dd" text.
package kd.bos.form.field;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;
import kd.bos.host.FormMeta;
import kd.bos.host.FormView;

public class FieldEdit extends Control {

    private FormMeta meta() {
        if (!(view instanceof FormView)) {
            throw new IllegalStateException("field " + key + " is not on a stand-in form view");
        }
        return ((FormView) view).getMeta();
    }

    protected String fieldType() {
        return meta().typeOf(key);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public IDataEntityProperty getProperty() {
        FormMeta meta = meta();
        String caption = meta.captions.get(key);
        String type = fieldType();
        if (type == null) {
            return new FieldProp(key, caption);
        }
        switch (type) {
            case "basedata":
                return new BasedataProp(key, caption);
            case "mulbasedata":
                return new MulBasedataProp(key, caption);
            case "boolean":
                return new BooleanProp(key, caption);
            case "date":
                return new DateProp(key, caption);
            case "datetime":
                return new DateTimeProp(key, caption);
            case "combo": {
                JSONObject combos = meta.extra.getJSONObject("combos");
                JSONObject items = combos == null ? null : combos.getJSONObject(key);
                return new ComboProp(key, caption, items == null ? null : (Map) items.getInnerMap());
            }
            default:
                return new FieldProp(key, caption);
        }
    }

    /** The field's value in the row, as the client holds it. */
    public Object getBindingValue(BindingContext ctx) {
        Object row = ctx.getDataEntity();
        if (!(row instanceof DynamicObject)) {
            return null;
        }
        Object v = ((DynamicObject) row).get(key);
        if (v == null) {
            return null;
        }
        String type = fieldType();
        if (v instanceof DynamicObjectCollection) {
            List<Object[]> items = new ArrayList<>();
            for (DynamicObject item : (DynamicObjectCollection) v) {
                DynamicObject target = item.containsProperty("fbasedataid") ? item.getDynamicObject("fbasedataid") : item;
                if (target != null) {
                    items.add(basedata(target));
                }
            }
            return items;
        }
        if (v instanceof DynamicObject) {
            return basedata((DynamicObject) v);
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("datetime".equals(type) ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format((Date) v);
        }
        return v;
    }

    private static Object[] basedata(DynamicObject o) {
        return new Object[] {o.getPkValue(), o.get("name"), o.get("number")};
    }
}
