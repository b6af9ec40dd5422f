// Stand-in for the Kingdee Cosmic platform's Listbox: a row of selectable items; its items are recorded and a pick
// is passed to its listeners.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.host.Described;

public class Listbox extends Control implements Described {

    private final List<ListboxItem> items = new ArrayList<>();
    private final List<ListboxClickListener> listboxListeners = new ArrayList<>();
    private String selected;

    public void addItems(List<ListboxItem> items) {
        this.items.addAll(items);
        record("items " + this.items);
    }

    public List<ListboxItem> getItems() {
        return items;
    }

    public void addListboxClickListener(ListboxClickListener listener) {
        listboxListeners.add(listener);
    }

    /** The user picks an item; an id the list box does not hold is refused. */
    public void fireListboxClick(String itemId) {
        if (items.stream().noneMatch(i -> itemId.equals(i.getId()))) {
            throw new IllegalArgumentException("list box " + key + " has no item " + itemId + " (items " + items + ")");
        }
        selected = itemId;
        record("pick " + itemId);
        ListboxEvent evt = new ListboxEvent(this, itemId);
        for (ListboxClickListener l : new ArrayList<>(listboxListeners)) {
            l.listboxClick(evt);
        }
    }

    @Override
    public List<String> describe() {
        return List.of(key + " (Listbox) items " + items + (selected == null ? "" : ", picked " + selected));
    }
}
