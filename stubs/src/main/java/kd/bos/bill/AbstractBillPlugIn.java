// Stand-in for the Kingdee Cosmic platform's AbstractBillPlugIn: the base of a bill form's plug-ins.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {

    public AbstractBillPlugIn() {
    }
}
