// Stand-in for the Kingdee Cosmic platform's HistogramChart: a column chart control that can also hold lines (see
// Chart for what it keeps).
package kd.bos.form.chart;

public class HistogramChart extends Chart {

    public BarSeries createSeries(String name) {
        return add(new BarSeries(name));
    }

    public LineSeries createLineSeries(String name) {
        return add(new LineSeries(name));
    }
}
