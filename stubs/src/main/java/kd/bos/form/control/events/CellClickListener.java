// Stand-in for the Kingdee Cosmic platform's CellClickListener: told of cell clicks and double clicks on an entry grid.
package kd.bos.form.control.events;

public interface CellClickListener {
    default void cellClick(CellClickEvent evt) {
    }

    default void cellDoubleClick(CellClickEvent evt) {
    }
}
