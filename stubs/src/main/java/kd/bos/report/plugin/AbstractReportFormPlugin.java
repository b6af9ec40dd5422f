// Stand-in for the Kingdee Cosmic platform's AbstractReportFormPlugin: the base of a report form's plug-ins; the
// report view calls these around each query (see kd.bos.host.ReportView).
package kd.bos.report.plugin;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.IReportView;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.FormatShowFilterEvent;

public class AbstractReportFormPlugin extends AbstractFormPlugin {

    public AbstractReportFormPlugin() {
    }

    @Override
    public IReportView getView() {
        return (IReportView) super.getView();
    }

    /** The parameter of the last query (before any, the default one). */
    public ReportQueryParam getQueryParam() {
        return getView().getQueryParam();
    }

    /** On open, after the form's data is created: the default filter (items on filter fields set their values). */
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
    }

    /** False stops the query. */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void afterCreateColumn(CreateColumnEvent event) {
    }

    /** One cell about to be shown: the source is its ReportColumn, the row its data. */
    public void packageData(PackageDataEvent e) {
    }

    public void afterQuery(ReportQueryParam queryParam) {
    }

    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
    }
}
