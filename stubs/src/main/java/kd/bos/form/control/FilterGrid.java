// Stand-in for the Kingdee Cosmic platform's FilterGrid: a grid where the user builds a filter on an entity's
// columns; it keeps the entity, the offered columns and the condition, and records what is set on it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.host.Described;

public class FilterGrid extends Control implements Described {

    private final FilterGridState state = new FilterGridState();
    private final List<Map<String, Object>> filterColumns = new ArrayList<>();
    private final List<BeforeFilterF7SelectListener> f7Listeners = new ArrayList<>();
    private String entityNumber;

    /** What the grid holds on the client: the condition the user built. */
    public static class FilterGridState {

        private FilterCondition filterCondition = new FilterCondition();

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }

    public FilterGridState getFilterGridState() {
        return state;
    }

    // the platform's own (capitalised) name
    public void SetValue(FilterCondition fc) {
        state.filterCondition = fc == null ? new FilterCondition() : fc;
        record("filter rows " + state.filterCondition.getFilterRow().size());
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
        record("entity " + entityNumber);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setFilterColumns(List<Map<String, Object>> columns) {
        filterColumns.clear();
        filterColumns.addAll(columns);
        record("columns " + names());
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    private List<Object> names() {
        List<Object> names = new ArrayList<>();
        filterColumns.forEach(c -> names.add(c.get("fieldName")));
        return names;
    }

    @Override
    public List<String> describe() {
        return List.of(key + " (FilterGrid) entity " + entityNumber + ", columns " + names() + ", filter rows "
                + state.filterCondition.getFilterRow().size());
    }
}
