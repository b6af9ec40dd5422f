// Stand-in for the Kingdee Cosmic platform's BeforeFilterF7SelectEvent: a filter grid's basedata column is about to
// open its selection list.
package kd.bos.form.field.events;

import java.util.EventObject;

public class BeforeFilterF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public BeforeFilterF7SelectEvent(Object source) {
        super(source);
    }
}
