// Stand-in for the Kingdee Cosmic platform's ListboxClickListener: told when an item of a list box is picked.
package kd.bos.form.control.events;

public interface ListboxClickListener {
    void listboxClick(ListboxEvent evt);
}
