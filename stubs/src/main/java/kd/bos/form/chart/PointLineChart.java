// Stand-in for the Kingdee Cosmic platform's PointLineChart: a point-and-line chart control (see Chart for what it
// keeps).
package kd.bos.form.chart;

public class PointLineChart extends Chart {

    public LineSeries createSeries(String name) {
        return add(new LineSeries(name));
    }

    public LineSeries createLineSeries(String name) {
        return add(new LineSeries(name));
    }
}
