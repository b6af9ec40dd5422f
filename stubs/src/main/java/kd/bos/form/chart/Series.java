// Stand-in for the Kingdee Cosmic platform's Series: one data series of a chart; it keeps its data points and the
// options sent to the client (getValues(), read by the project through reflection).
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.host.FormView;

public class Series {

    protected final String name;
    protected final String type;
    protected final Map<String, Object> values = new LinkedHashMap<>();
    /** Number or ItemValue, in order; a null number is a gap. */
    protected final List<Object> data = new ArrayList<>();

    protected Series(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<Object> getData() {
        return data;
    }

    /** The series' client options (style, label, radius...). */
    Map<String, Object> getValues() {
        return values;
    }

    public void setPropValue(String key, Object value) {
        values.put(key, value);
    }

    public void setData(Number[] data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(Arrays.asList(data));
        }
    }

    protected void addItem(ItemValue item) {
        data.add(item);
    }

    /** One plain line; plain numbers are paired with the categories when there are as many. */
    public String describe(List<String> categories) {
        List<String> items = new ArrayList<>();
        boolean paired = categories != null && categories.size() == data.size();
        for (int i = 0; i < data.size(); i++) {
            Object d = data.get(i);
            String v = d instanceof ItemValue ? d.toString() : (d == null ? "-" : FormView.show(d));
            items.add(paired && !(d instanceof ItemValue) ? categories.get(i) + "=" + v : v);
        }
        return type + " \"" + name + "\": " + String.join(", ", items);
    }
}
