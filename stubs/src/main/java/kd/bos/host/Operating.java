// Part of the stand-in for the Kingdee Cosmic platform: a view that does the work of operations (save, refresh,
// enable/disable ...) between the plug-ins' beforeDoOperation and afterDoOperation.
package kd.bos.host;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

public interface Operating {
    /** Does the operation's own work; sets the result's success and the primary keys it succeeded for. */
    void operate(FormOperate op, OperationResult result);
}
