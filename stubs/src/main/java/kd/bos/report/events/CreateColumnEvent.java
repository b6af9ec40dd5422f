// Stand-in for the Kingdee Cosmic platform's CreateColumnEvent: the report's columns just created for a query;
// a plug-in may reorder, hide or resize them.
package kd.bos.report.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;

public class CreateColumnEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private final transient List<AbstractReportColumn> columns;

    public CreateColumnEvent(Object source, List<AbstractReportColumn> columns) {
        super(source);
        this.columns = columns;
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }
}
