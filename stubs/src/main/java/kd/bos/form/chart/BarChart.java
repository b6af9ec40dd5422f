// Stand-in for the Kingdee Cosmic platform's BarChart: a bar chart control (see Chart for what it keeps).
package kd.bos.form.chart;

public class BarChart extends Chart {

    public BarSeries createBarSeries(String name) {
        return add(new BarSeries(name));
    }
}
