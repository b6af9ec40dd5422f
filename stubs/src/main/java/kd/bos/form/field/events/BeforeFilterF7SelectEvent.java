// Stand-in for the Kingdee Cosmic platform's BeforeFilterF7SelectEvent: a selector is about to open from a filter grid row.
package kd.bos.form.field.events;

import java.util.EventObject;

public class BeforeFilterF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public BeforeFilterF7SelectEvent(Object source) {
        super(source);
    }
}
