// Stand-in for the Kingdee Cosmic platform's IReportView: the view of a report form.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
    /** Runs the report's query again with the filter as it is now. */
    void refresh();

    /** The parameter of the last query (before any, the default one). */
    ReportQueryParam getQueryParam();
}
