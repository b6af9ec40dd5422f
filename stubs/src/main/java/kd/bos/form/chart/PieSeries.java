// Stand-in for the Kingdee Cosmic platform's PieSeries: the slices of a pie chart, its radius and item style.
package kd.bos.form.chart;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class PieSeries extends Series {

    public PieSeries(String name) {
        super(name, "pie");
    }

    public void addData(ItemValue item) {
        addItem(item);
    }

    /** The style of the slices (itemStyle.normal of the options), created when first asked for. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getItemNormalStyle() {
        Map<String, Object> itemStyle = (Map<String, Object>) values.computeIfAbsent("itemStyle", k -> new LinkedHashMap<String, Object>());
        return (Map<String, Object>) itemStyle.computeIfAbsent("normal", k -> new LinkedHashMap<String, Object>());
    }

    public void setRadius(String inner, String outer) {
        values.put("radius", Arrays.asList(inner, outer));
    }
}
