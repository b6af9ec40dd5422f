// Stand-in for the Kingdee Cosmic platform's ItemClickListener: told when a toolbar or menu item is clicked.
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void itemClick(ItemClickEvent evt) {
    }
}
