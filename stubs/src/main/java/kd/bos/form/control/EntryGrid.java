// Stand-in for the Kingdee Cosmic platform's EntryGrid: the grid of an entry (its key is the entry's key); it keeps
// the selected rows and tells its listeners of selection changes, cell clicks and hyperlink clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    protected int[] selectRows = new int[0];
    private final List<SelectRowsEventListener> selectRowsListeners = new ArrayList<>();
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public void addSelectRowsListener(SelectRowsEventListener l) {
        selectRowsListeners.add(l);
    }

    public void addCellClickListener(CellClickListener l) {
        cellClickListeners.add(l);
    }

    public void addHyperClickListener(HyperLinkClickListener l) {
        hyperListeners.add(l);
    }

    public void addRowClickListener(RowClickEventListener l) {
        rowClickListeners.add(l);
    }

    public String getEntryKey() {
        return key;
    }

    public EntryData getEntryData() {
        return new EntryData(rows().toArray(new DynamicObject[0]));
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** The selected rows change (as when the user picks rows): the entry's current row follows, listeners are told. */
    public void selectRowsChanged(List<Integer> rows, Object x) {
        List<Integer> old = selected();
        select(rows);
        record("select rows " + selected());
        SelectRowsEvent evt = new SelectRowsEvent(this, old, rows);
        for (SelectRowsEventListener l : new ArrayList<>(selectRowsListeners)) {
            l.selectRowsChange(evt);
        }
    }

    /** Sets the selection without telling the listeners; rows outside the entry are left out. */
    protected void select(List<Integer> rows) {
        int count = rows().size();
        selectRows = rows.stream().filter(r -> r != null && r >= 0 && r < count).mapToInt(Integer::intValue).toArray();
        if (selectRows.length > 0) {
            getModel().setEntryCurrentRowIndex(key, selectRows[0]);
        }
    }

    public void clearSelection() {
        selectRows = new int[0];
    }

    /** The user clicks (or double-clicks) a cell. */
    public void fireCellClick(String fieldKey, int row, boolean doubleClick) {
        record((doubleClick ? "double click " : "click ") + fieldKey + "[" + row + "]");
        CellClickEvent evt = new CellClickEvent(this, fieldKey, row);
        for (CellClickListener l : new ArrayList<>(cellClickListeners)) {
            if (doubleClick) {
                l.cellDoubleClick(evt);
            } else {
                l.cellClick(evt);
            }
        }
    }

    /** The user clicks a hyperlink cell. */
    public void fireHyperLinkClick(String fieldName, int row) {
        record("link " + fieldName + "[" + row + "]");
        DynamicObjectCollection rows = rows();
        DynamicObject data = row >= 0 && row < rows.size() ? rows.get(row) : null;
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, row, data);
        for (HyperLinkClickListener l : new ArrayList<>(hyperListeners)) {
            l.hyperLinkClick(evt);
        }
    }

    protected List<Integer> selected() {
        List<Integer> out = new ArrayList<>();
        Arrays.stream(selectRows).forEach(out::add);
        return out;
    }

    protected DynamicObjectCollection rows() {
        return getModel().getEntryEntity(key);
    }
}
