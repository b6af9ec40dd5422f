// Stand-in for the Kingdee Cosmic platform's AfterAddRowEventArgs: rows were added to an entry.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;

public class AfterAddRowEventArgs {

    private final EntryProp entryProp;
    private final RowDataEntity[] rows;

    public AfterAddRowEventArgs(EntryProp entryProp, RowDataEntity[] rows) {
        this.entryProp = entryProp;
        this.rows = rows;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    public RowDataEntity[] getRowDataEntities() {
        return rows;
    }
}
