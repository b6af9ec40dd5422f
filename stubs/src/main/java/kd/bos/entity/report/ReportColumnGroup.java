// Stand-in for the Kingdee Cosmic platform's ReportColumnGroup: a column header over child columns.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

public class ReportColumnGroup extends AbstractReportColumn {

    private final List<AbstractReportColumn> children = new ArrayList<>();

    public List<AbstractReportColumn> getChildren() {
        return children;
    }

    @Override
    public ReportColumnGroup copy() {
        ReportColumnGroup g = copyTo(new ReportColumnGroup());
        for (AbstractReportColumn child : children) {
            g.children.add(child.copy());
        }
        return g;
    }

    @Override
    public String toString() {
        return getFieldKey() + children;
    }
}
