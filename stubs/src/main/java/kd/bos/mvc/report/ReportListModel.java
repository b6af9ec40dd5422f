// Stand-in for the Kingdee Cosmic platform's ReportListModel: the rows a report list shows.
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ReportListModel {

    private final List<DynamicObject> rows;

    public ReportListModel(List<DynamicObject> rows) {
        this.rows = rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    /** count rows from start (fewer at the end). */
    public DynamicObjectCollection getRowData(int start, int count) {
        DynamicObjectCollection out = new DynamicObjectCollection();
        out.addAll(new ArrayList<>(rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size()))));
        return out;
    }
}
