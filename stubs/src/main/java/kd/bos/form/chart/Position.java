// Stand-in for the Kingdee Cosmic platform's chart Position: a side or place in a chart (margins, labels).
package kd.bos.form.chart;

public enum Position {
    top, bottom, left, right, insideBottom, insideRight
}
