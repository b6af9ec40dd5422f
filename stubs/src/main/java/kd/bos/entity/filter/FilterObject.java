// Stand-in for the Kingdee Cosmic platform's FilterObject: the result of FilterBuilder — the QFilter and its text.
package kd.bos.entity.filter;

import kd.bos.orm.query.QFilter;

public class FilterObject {

    private final QFilter qFilter;

    public FilterObject(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    /** The filter as text ("" when the condition has no rows). */
    public String getFilter() {
        return qFilter == null ? "" : qFilter.toString();
    }
}
