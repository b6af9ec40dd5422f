// Stand-in for the Kingdee Cosmic platform's FilterContainerInitArgs: a list's filter panel being built; plug-ins add columns.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.CommonFilterColumn;

public class FilterContainerInitArgs {

    private final List<CommonFilterColumn> filterColumns = new ArrayList<>();

    public void addFilterColumn(CommonFilterColumn column) {
        filterColumns.add(column);
    }

    public List<CommonFilterColumn> getFilterColumns() {
        return filterColumns;
    }
}
