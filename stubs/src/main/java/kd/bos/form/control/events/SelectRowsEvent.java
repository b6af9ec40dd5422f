// Stand-in for the Kingdee Cosmic platform's SelectRowsEvent: the selected rows of an entry grid or card entry changed.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

public class SelectRowsEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private final transient List<Integer> oldRows;
    private final transient List<Integer> newRows;

    public SelectRowsEvent(Object source, List<Integer> oldRows, List<Integer> newRows) {
        super(source);
        this.oldRows = oldRows;
        this.newRows = newRows;
    }

    public List<Integer> getOldRows() {
        return oldRows;
    }

    public List<Integer> getNewRows() {
        return newRows;
    }
}
