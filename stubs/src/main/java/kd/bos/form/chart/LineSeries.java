// Stand-in for the Kingdee Cosmic platform's LineSeries: the points of a line in a point-line or histogram chart.
package kd.bos.form.chart;

import java.util.List;

public class LineSeries extends Series {

    public LineSeries(String name) {
        super(name, "line");
    }

    public void addData(ItemValue item) {
        addItem(item);
    }

    public void setItemColor(String color) {
        values.put("itemColor", color);
    }

    @Override
    public String describe(List<String> categories) {
        Object color = values.get("itemColor");
        return super.describe(categories) + (color == null ? "" : " [color " + color + "]");
    }
}
