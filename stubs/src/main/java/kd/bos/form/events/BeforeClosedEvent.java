// Stand-in for the Kingdee Cosmic platform's BeforeClosedEvent: the form is about to close.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private boolean checkDataChange = true;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public void setCheckDataChange(boolean check) {
        this.checkDataChange = check;
    }

    public boolean isCheckDataChange() {
        return checkDataChange;
    }
}
