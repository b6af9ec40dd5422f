// Part of the stand-in for the Kingdee Cosmic platform: a bill page bound to its entity ("entity" in the form
// resource, else the form id). It opens new (afterCreateNewData) or, when the BillShowParameter carries a primary
// key of a stored row, with a copy of that row in its model (afterLoadData). Its operations (see Operations): save
// writes the model's data to the store; new starts new data; refresh loads the stored row again; deleteentry deletes
// the selected rows of the entry (the operation's "entry", else the first entry grid with selected rows); enable /
// disable set the status field (the operation's "field", default "enable") to "1" / "0" and save.
// Entry keys of the resource are EntryGrid controls unless "controls" names another class.
package kd.bos.host;

import java.util.Arrays;
import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.FormOperate;

public class BillView extends FormView implements IBillView, Operating {

    private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;

    /** A bill page with no resource of its own: bound to the entity named by the form id, with no plug-ins. */
    public static BillView openWithoutResource(BillShowParameter parameter, FormView parent) {
        FormMeta meta = new FormMeta();
        meta.id = parameter.getFormId();
        meta.view = BillView.class.getName();
        meta.entity = parameter.getFormId();
        return (BillView) open(meta, parameter, parent);
    }

    @Override
    protected void init(FormMeta meta, FormShowParameter parameter, FormView parent) {
        for (String entry : meta.entries.keySet()) {
            meta.controls.putIfAbsent(entry, EntryGrid.class.getName());
        }
        super.init(meta, parameter, parent);
    }

    private String entity() {
        return meta.entity == null ? meta.id : meta.entity;
    }

    /** New data, or the stored row of the primary key (read after preOpenForm, which may set it). */
    @Override
    protected void createData() {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject stored = pk == null ? null : DataStore.get().find(entity(), pk);
        if (stored == null) {
            billStatus = BillOperationStatus.ADDNEW;
            super.createData();
            return;
        }
        BillOperationStatus asked = ((BillShowParameter) parameter).getBillStatus();
        billStatus = asked == BillOperationStatus.VIEW ? BillOperationStatus.VIEW : BillOperationStatus.EDIT;
        load(stored);
    }

    private void load(DynamicObject stored) {
        model.setDataEntity(DataStore.copy(stored));
        record("load #" + stored.getPkValue());
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.afterLoadData(e));
    }

    private void bind() {
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
    }

    @Override
    public void setBillStatus(BillOperationStatus status) {
        this.billStatus = status;
        record("bill status = " + status);
    }

    @Override
    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    @Override
    public void operate(FormOperate op, OperationResult result) {
        String kind = Operations.kindOf(op);
        DynamicObject data = model.getDataEntity();
        switch (kind) {
            case "save":
                save(result);
                break;
            case "new":
                model.createNewData();
                billStatus = BillOperationStatus.ADDNEW;
                record("new data");
                super.createData();
                bind();
                break;
            case "refresh": {
                DynamicObject stored = DataStore.get().find(entity(), data.getPkValue());
                if (stored != null) {
                    load(stored);
                    bind();
                    result.getSuccessPkIds().add(stored.getPkValue());
                }
                break;
            }
            case "deleteentry":
                deleteEntry(op.getEntryKey());
                break;
            case "enable":
            case "disable":
                data.set(op.getField() == null ? "enable" : op.getField(), "enable".equals(kind) ? "1" : "0");
                save(result);
                break;
            default:
                if (data.getPkValue() != null) {
                    result.getSuccessPkIds().add(data.getPkValue());
                }
        }
    }

    /** Writes the model's data to the store (a copy, so later edits stay in the page until the next save). */
    private void save(OperationResult result) {
        DynamicObject data = model.getDataEntity();
        DataStore.get().save(data);
        model.setDataChanged(false);
        billStatus = BillOperationStatus.EDIT;
        result.getSuccessPkIds().add(data.getPkValue());
        record("saved #" + data.getPkValue());
    }

    private void deleteEntry(String entryKey) {
        EntryGrid grid = null;
        for (String entry : meta.entries.keySet()) {
            Control c = getControl(entry);
            if (c instanceof EntryGrid && (entryKey == null ? ((EntryGrid) c).getSelectRows().length > 0 : entry.equals(entryKey))) {
                grid = (EntryGrid) c;
                break;
            }
        }
        if (grid == null) {
            record("delete entry: no rows selected");
            return;
        }
        int[] rows = grid.getSelectRows();
        Arrays.sort(rows);
        grid.clearSelection();
        for (int i = rows.length - 1; i >= 0; i--) {
            model.deleteEntryRow(grid.getKey(), rows[i]);
        }
        record("delete entry " + grid.getKey() + " rows " + Arrays.toString(rows));
    }
}
