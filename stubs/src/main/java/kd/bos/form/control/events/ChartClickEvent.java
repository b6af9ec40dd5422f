// Stand-in for the Kingdee Cosmic platform's ChartClickEvent: a click on a chart's data point (its category or item
// name and its series); the source is the chart.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ChartClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private final String name;
    private final String seriesName;

    public ChartClickEvent(Object source, String name, String seriesName) {
        super(source);
        this.name = name;
        this.seriesName = seriesName;
    }

    public String getName() {
        return name;
    }

    public String getSeriesName() {
        return seriesName;
    }
}
