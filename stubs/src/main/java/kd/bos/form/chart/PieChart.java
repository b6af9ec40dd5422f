// Stand-in for the Kingdee Cosmic platform's PieChart: a pie chart control (see Chart for what it keeps).
package kd.bos.form.chart;

public class PieChart extends Chart {

    public PieSeries createSeries(String name) {
        return add(new PieSeries(name));
    }
}
