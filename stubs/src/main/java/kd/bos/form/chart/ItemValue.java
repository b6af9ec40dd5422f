// Stand-in for the Kingdee Cosmic platform's ItemValue: one named, coloured data point of a chart series.
package kd.bos.form.chart;

import kd.bos.host.FormView;

public class ItemValue {

    private final String name;
    private final Number value;
    private final String color;

    public ItemValue(String name, Number value, String color) {
        this.name = name;
        this.value = value;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public Number getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }

    @Override
    public String toString() {
        return name + "=" + (value == null ? "-" : FormView.show(value)) + (color == null ? "" : " (" + color + ")");
    }
}
