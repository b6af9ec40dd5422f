// Stand-in for the Kingdee Cosmic platform's Axis: a chart axis with its name, type, categories, bounds and style.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Axis {

    private final String name;
    private final AxisType type;
    private final List<String> categorys = new ArrayList<>();
    private final Map<String, Object> props = new LinkedHashMap<>();
    private Number max;
    private Number min;

    public Axis(String name, AxisType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public AxisType getType() {
        return type;
    }

    public void setCategorys(List<String> categorys) {
        this.categorys.clear();
        if (categorys != null) {
            for (Object c : categorys) {
                this.categorys.add(String.valueOf(c));
            }
        }
    }

    public List<String> getCategorys() {
        return categorys;
    }

    public void setMax(Number max) {
        this.max = max;
    }

    public void setMin(Number min) {
        this.min = min;
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    public Map<String, Object> getProps() {
        return props;
    }

    /** One plain line: type, name, bounds, categories. */
    public String describe() {
        StringBuilder s = new StringBuilder(type + " \"" + name + "\"");
        if (min != null || max != null) {
            s.append(" min ").append(min).append(" max ").append(max);
        }
        if (!categorys.isEmpty()) {
            s.append(" ").append(categorys);
        }
        return s.toString();
    }
}
