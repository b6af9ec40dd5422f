// Stand-in for the Kingdee Cosmic platform's CustomControl: a control drawn by a client-side script; the data sent
// to it is kept and recorded.
package kd.bos.ext.form.control;

import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.host.Described;
import kd.bos.host.FormView;

public class CustomControl extends Control implements Described {

    private Object data;

    public void setData(Object data) {
        this.data = data;
        record("data = " + FormView.show(data));
    }

    public Object getData() {
        return data;
    }

    /** Drops what the client script holds. */
    public void release() {
        this.data = null;
        record("release");
    }

    @Override
    public List<String> describe() {
        return List.of(key + " (CustomControl) data = " + FormView.show(data));
    }
}
