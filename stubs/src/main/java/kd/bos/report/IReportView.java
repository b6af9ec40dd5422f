// Stand-in for the Kingdee Cosmic platform's IReportView: the view of a report form.
package kd.bos.report;

import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
    void refresh();
}
