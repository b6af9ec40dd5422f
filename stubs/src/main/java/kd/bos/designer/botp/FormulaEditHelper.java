// Stand-in for the Kingdee Cosmic platform's FormulaEditHelper: edits a formula text field at its cursor, as the
// formula editor's buttons do. The cursor of each field is kept per view (at the end of the text until set); the
// new text is set on the view's model like a user edit.
package kd.bos.designer.botp;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import kd.bos.form.IFormView;
import kd.bos.host.FormView;

public class FormulaEditHelper {

    private static final Map<IFormView, Map<String, Integer>> CURSORS = new WeakHashMap<>();

    private FormulaEditHelper() {
    }

    public static void setCursorIndex(IFormView view, String formulaField, int index) {
        CURSORS.computeIfAbsent(view, v -> new HashMap<>()).put(formulaField, index);
    }

    /** Inserts the expression at the cursor; the cursor moves behind it. */
    public static void insertExpression(IFormView view, String key, String formulaField, String expression) {
        String text = text(view, formulaField);
        int at = cursor(view, formulaField, text);
        String add = expression == null ? "" : expression;
        note(view, "formula " + formulaField + ": insert \"" + add + "\" at " + at + " (" + key + ")");
        view.getModel().setValue(formulaField, text.substring(0, at) + add + text.substring(at));
        setCursorIndex(view, formulaField, at + add.length());
    }

    /** Deletes the character before the cursor. */
    public static void backSpaceExpression(IFormView view, String key, String formulaField) {
        String text = text(view, formulaField);
        int at = cursor(view, formulaField, text);
        note(view, "formula " + formulaField + ": backspace at " + at + " (" + key + ")");
        if (at == 0) {
            return;
        }
        view.getModel().setValue(formulaField, text.substring(0, at - 1) + text.substring(at));
        setCursorIndex(view, formulaField, at - 1);
    }

    private static String text(IFormView view, String field) {
        Object v = view.getModel().getValue(field);
        return v == null ? "" : v.toString();
    }

    private static int cursor(IFormView view, String field, String text) {
        Integer at = CURSORS.getOrDefault(view, Map.of()).get(field);
        return at == null || at > text.length() || at < 0 ? text.length() : at;
    }

    private static void note(IFormView view, String what) {
        if (view instanceof FormView) {
            ((FormView) view).record(what);
        }
    }
}
