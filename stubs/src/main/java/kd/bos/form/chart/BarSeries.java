// Stand-in for the Kingdee Cosmic platform's BarSeries: the bars of a bar or histogram chart, with stack, width,
// colour, label and options.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

public class BarSeries extends Series {

    private final List<Object> funcPaths = new ArrayList<>();

    public BarSeries(String name) {
        super(name, "bar");
    }

    public void addData(String name, Number value, String color) {
        addItem(new ItemValue(name, value, color));
    }

    /** A path in the options whose value is a script function, not a text. */
    public void addFuncPath(Object path) {
        funcPaths.add(path);
    }

    public void setAnimationDuration(int duration) {
        values.put("animationDuration", duration);
    }

    public void setBarWidth(String width) {
        values.put("barWidth", width);
    }

    public void setColor(String color) {
        values.put("color", color);
    }

    public void setLabel(Label label) {
        if (label == null) {
            values.remove("label");
        } else {
            values.put("label", label);
        }
    }

    public void setStack(String stack) {
        values.put("stack", stack);
    }

    @Override
    public String describe(List<String> categories) {
        String s = super.describe(categories);
        Object stack = values.get("stack");
        Object color = values.get("color");
        return s + (stack == null ? "" : " [stack " + stack + "]") + (color == null ? "" : " [color " + color + "]");
    }
}
