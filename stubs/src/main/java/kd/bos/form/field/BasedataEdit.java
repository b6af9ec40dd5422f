// Stand-in for the Kingdee Cosmic platform's BasedataEdit: the control of a basedata field; it keeps the listeners
// told before its selection list opens.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /** The user opens the selection list shown with this parameter; listeners may change it first. */
    public void fireBeforeF7Select(FormShowParameter parameter) {
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, parameter);
        for (BeforeF7SelectListener l : new ArrayList<>(f7Listeners)) {
            l.beforeF7Select(evt);
        }
    }
}
