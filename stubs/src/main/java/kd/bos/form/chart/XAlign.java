// Stand-in for the Kingdee Cosmic platform's XAlign: horizontal alignment of a chart's legend or title.
package kd.bos.form.chart;

public enum XAlign {
    left, right
}
