// Stand-in for the Kingdee Cosmic platform's AbstractReportListDataPlugin: the base of a report's query plug-in,
// which gives the rows of the report for a query.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {

    public AbstractReportListDataPlugin() {
    }

    /** The rows for the query; selectedObj is the node picked in a report's left tree (none here: null). */
    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;
}
