// Stand-in for the Kingdee Cosmic platform's BillList: the grid of a list page; it keeps the selected rows and the
// focused row, and reloads the list on refresh.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.host.ListView;

public class BillList extends Control {

    private final List<Object> selectedPks = new ArrayList<>();
    private int currentRow = -1;

    private ListView list() {
        return (ListView) view;
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection out = new ListSelectedRowCollection();
        for (Object pk : selectedPks) {
            out.add(ListView.selectedRow(pk, list().rowByPk(pk)));
        }
        return out;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        List<DynamicObject> rows = list().getRows();
        if (currentRow < 0 || currentRow >= rows.size()) {
            return selectedPks.isEmpty() ? null : getSelectedRows().get(0);
        }
        DynamicObject row = rows.get(currentRow);
        return ListView.selectedRow(row.getPkValue(), row);
    }

    public void clearSelection() {
        selectedPks.clear();
        record("clear selection");
    }

    public void refresh() {
        record("refresh");
        list().reload();
    }

    public void refreshData() {
        record("refresh data");
        list().reload();
    }

    /** The user selects rows (by their index in the list); the first becomes the focused row. */
    public void select(List<Integer> rows) {
        selectedPks.clear();
        List<DynamicObject> all = list().getRows();
        for (Integer r : rows) {
            if (r >= 0 && r < all.size()) {
                selectedPks.add(all.get(r).getPkValue());
            }
        }
        currentRow = rows.isEmpty() ? -1 : rows.get(0);
        record("select rows " + rows);
    }

    /** Selects rows by primary key, as a selector opened with rows chosen beforehand. */
    public void selectPks(List<Object> pks) {
        selectedPks.clear();
        selectedPks.addAll(pks);
    }

    public void setCurrentRow(int row) {
        this.currentRow = row;
    }
}
