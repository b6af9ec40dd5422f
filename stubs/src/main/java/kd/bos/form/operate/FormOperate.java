// Stand-in for the Kingdee Cosmic platform's FormOperate: an operation run by its key on a form, bill or list;
// it is the source of BeforeDoOperationEventArgs. Plain operations ("donothing...") only raise the events.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class FormOperate {

    private String operateKey;
    private IFormView view;
    private String entryKey;
    private String field;

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /** The entry an entry operation works on (from the form resource), or null. */
    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    /** The field a status operation sets (from the form resource), or null. */
    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }
}
