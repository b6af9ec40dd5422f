// Part of the stand-in for the Kingdee Cosmic platform: runs an operation by its key on a view, as a toolbar button
// does: beforeDoOperation (the source is the operation object; a plug-in may cancel), the operation's own work
// (done by the view, see Operating), then afterDoOperation with the result.
// The operation's kind comes from the form resource, "operations": {"key": "kind"} or {"key": {"type": "kind",
// "entry": "entrykey", "field": "statusfield"}}; without it the key names the kind. Kinds: save, new, refresh,
// deleteentry, enable, disable (status convert), delete; any other kind (e.g. "donothing") only raises the events.
package kd.bos.host;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.New;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.operate.formop.Refresh;
import kd.bos.form.plugin.IFormPlugin;

public final class Operations {

    private Operations() {
    }

    /** Runs the operation; gives its result, or null when a plug-in cancelled it. */
    public static OperationResult run(FormView view, String key) {
        FormOperate op = create(view.getMeta(), key);
        op.setView(view);
        view.record("operation " + key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        for (IFormPlugin p : view.getPlugins()) {
            p.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            view.record("operation " + key + " cancelled");
            return null;
        }
        OperationResult result = new OperationResult();
        if (view instanceof Operating) {
            ((Operating) view).operate(op, result);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, key, result);
        for (IFormPlugin p : view.getPlugins()) {
            p.afterDoOperation(after);
        }
        return result;
    }

    /** The kind of an operation: "save", "new", "refresh", "deleteentry", "enable", "disable", "delete" or another. */
    public static String kindOf(FormOperate op) {
        JSONObject ops = op.getView() instanceof FormView ? ((FormView) op.getView()).getMeta().extra.getJSONObject("operations") : null;
        return kind(ops, op.getOperateKey());
    }

    private static String kind(JSONObject ops, String key) {
        Object spec = ops == null ? null : ops.get(key);
        if (spec instanceof JSONObject) {
            return ((JSONObject) spec).getString("type");
        }
        return spec == null ? key : spec.toString();
    }

    private static FormOperate create(FormMeta meta, String key) {
        JSONObject ops = meta.extra.getJSONObject("operations");
        String kind = kind(ops, key);
        FormOperate op;
        switch (kind) {
            case "save":
                op = new Save();
                break;
            case "new":
                op = new New();
                break;
            case "refresh":
                op = new Refresh();
                break;
            case "deleteentry":
                op = new DeleteEntry();
                break;
            case "enable":
            case "disable":
                op = new StatusConvert();
                break;
            default:
                op = new FormOperate();
        }
        op.setOperateKey(key);
        Object spec = ops == null ? null : ops.get(key);
        if (spec instanceof JSONObject) {
            op.setEntryKey(((JSONObject) spec).getString("entry"));
            op.setField(((JSONObject) spec).getString("field"));
        }
        return op;
    }
}
