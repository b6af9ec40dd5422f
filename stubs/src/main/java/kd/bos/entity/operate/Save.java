// Stand-in for the Kingdee Cosmic platform's Save operation: writes the bill's data to the store (the host view does the work).
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {
}
