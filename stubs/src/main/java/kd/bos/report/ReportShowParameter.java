// Stand-in for the Kingdee Cosmic platform's ReportShowParameter: the parameters to show a report form.
package kd.bos.report;

import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {

    public ReportShowParameter() {
    }
}
