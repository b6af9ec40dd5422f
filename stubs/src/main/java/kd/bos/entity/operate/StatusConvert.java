// Stand-in for the Kingdee Cosmic platform's StatusConvert operation: enable/disable, sets the status field of the selected rows and saves them (the host view does the work).
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class StatusConvert extends FormOperate {
}
