// Stand-in for the Kingdee Cosmic platform's New operation: new data (a bill) or a new bill opened from a list (the host view does the work).
package kd.bos.form.operate;

public class New extends FormOperate {
}
