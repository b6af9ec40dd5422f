// Stand-in for the Kingdee Cosmic platform's ListFilterParameter: the filters a shown list starts with.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private final List<QFilter> qFilters = new ArrayList<>();
    private QFilter filter;

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    /** Every filter the list applies: the list ones and the single one. */
    public List<QFilter> all() {
        List<QFilter> out = new ArrayList<>(qFilters);
        if (filter != null) {
            out.add(filter);
        }
        return out;
    }
}
