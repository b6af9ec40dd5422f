// Stand-in for the Kingdee Cosmic platform's YAlign: vertical alignment of a chart's legend or title.
package kd.bos.form.chart;

public enum YAlign {
    top
}
