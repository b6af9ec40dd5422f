// Stand-in for the Kingdee Cosmic platform's ReportFilter: the filter panel of a report form; search() runs the
// report's query. The fields summed up above the list after a query come from the form resource's
// "showFilterFields" list.
package kd.bos.report.filter;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;
import kd.bos.host.ReportView;

public class ReportFilter extends Control {

    /** The user presses the filter's search button. */
    public void search() {
        ((ReportView) view).search();
    }

    /** JSON list of the filter fields shown in the summary, or null. */
    public String getShowFilterFields() {
        Object fields = ((ReportView) view).getMeta().extra.get("showFilterFields");
        return fields == null ? null : JSON.toJSONString(fields);
    }
}
