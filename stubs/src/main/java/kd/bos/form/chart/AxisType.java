// Stand-in for the Kingdee Cosmic platform's AxisType: the kind of a chart axis (categories or values).
package kd.bos.form.chart;

public enum AxisType {
    category, value
}
