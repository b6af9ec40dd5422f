// Stand-in for the Kingdee Cosmic platform's FormatShowFilterEvent: the text that sums up the filter above a
// report after a query; a plug-in may replace it.
package kd.bos.report.events;

import java.util.EventObject;

public class FormatShowFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private String formatedFilterString;

    public FormatShowFilterEvent(Object source, String formatedFilterString) {
        super(source);
        this.formatedFilterString = formatedFilterString;
    }

    public String getFormatedFilterString() {
        return formatedFilterString;
    }

    public void setFormatedFilterString(String s) {
        this.formatedFilterString = s;
    }
}
