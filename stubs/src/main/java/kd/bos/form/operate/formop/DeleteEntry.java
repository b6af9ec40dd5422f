// Stand-in for the Kingdee Cosmic platform's DeleteEntry operation: deletes the selected rows of an entry (the host view does the work).
package kd.bos.form.operate.formop;

import kd.bos.form.operate.FormOperate;

public class DeleteEntry extends FormOperate {
}
