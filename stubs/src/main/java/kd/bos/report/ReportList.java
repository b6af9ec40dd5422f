// Stand-in for the Kingdee Cosmic platform's ReportList: the list control of a report form. It holds the columns
// (as designed in the form resource, in the order plug-ins leave them), and the columns, rows and cell texts of
// the last query; a click on a hyperlink cell goes to its hyperlink listeners.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.host.ReportView;
import kd.bos.mvc.report.ReportListModel;

public class ReportList extends Control {

    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    private List<AbstractReportColumn> columns;
    private List<AbstractReportColumn> shownColumns = new ArrayList<>();
    private List<DynamicObject> rows = new ArrayList<>();
    private List<Map<String, String>> texts = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    /** The list's columns; a query starts from copies of them (designed columns, or those of the last query). */
    public List<AbstractReportColumn> getColumns() {
        if (columns == null) {
            columns = ReportView.designedColumns(((ReportView) view).getMeta());
        }
        return columns;
    }

    public ReportListModel getReportModel() {
        return new ReportListModel(rows);
    }

    /** What the last query shows: its columns, rows and each cell's text (keyed by column field). */
    public void setResult(List<AbstractReportColumn> shownColumns, List<DynamicObject> rows, List<Map<String, String>> texts) {
        this.shownColumns = shownColumns;
        this.rows = rows;
        this.texts = texts;
    }

    public List<AbstractReportColumn> getShownColumns() {
        return shownColumns;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public String getText(int row, String fieldKey) {
        return texts.get(row).get(fieldKey);
    }

    /** The data columns under the columns, groups opened, in order. */
    public static List<ReportColumn> leaves(List<AbstractReportColumn> columns) {
        List<ReportColumn> out = new ArrayList<>();
        for (AbstractReportColumn c : columns) {
            if (c instanceof ReportColumnGroup) {
                out.addAll(leaves(((ReportColumnGroup) c).getChildren()));
            } else if (c instanceof ReportColumn) {
                out.add((ReportColumn) c);
            }
        }
        return out;
    }

    /** The user clicks the cell of the field in the row: a hyperlink cell tells the listeners; a cell whose text
     *  starts with "<nolink>" shows no link. */
    public void clickHyperlink(String fieldKey, int row) {
        ReportColumn column = null;
        for (ReportColumn c : leaves(shownColumns)) {
            if (c.getFieldKey().equals(fieldKey)) {
                column = c;
            }
        }
        if (column == null || column.isHide()) {
            throw new IllegalArgumentException("no shown column " + fieldKey);
        }
        if (row < 0 || row >= rows.size()) {
            throw new IllegalArgumentException("no row " + row + " (" + rows.size() + " rows)");
        }
        String text = getText(row, fieldKey);
        if (!column.isHyperlink() || (text != null && text.startsWith("<nolink>"))) {
            record("no link at " + fieldKey + "[" + row + "]");
            return;
        }
        record("hyperlink " + fieldKey + "[" + row + "] " + text);
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldKey, row, rows.get(row));
        for (HyperLinkClickListener l : new ArrayList<>(hyperLinkListeners)) {
            l.hyperLinkClick(evt);
        }
    }
}
