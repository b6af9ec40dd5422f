// Stand-in for the Kingdee Cosmic platform's SelectRowsEventListener: told when a grid's selected rows change.
package kd.bos.form.control.events;

public interface SelectRowsEventListener {
    default void selectRowsChange(SelectRowsEvent evt) {
    }
}
