// Stand-in for the Kingdee Cosmic platform's Refresh operation: loads the data again from the store (the host view does the work).
package kd.bos.form.operate.formop;

import kd.bos.form.operate.FormOperate;

public class Refresh extends FormOperate {
}
