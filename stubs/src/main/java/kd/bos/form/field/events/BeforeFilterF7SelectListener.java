// Stand-in for the Kingdee Cosmic platform's BeforeFilterF7SelectListener: told before a filter grid's basedata
// column opens its list.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {
    void beforeF7Select(BeforeFilterF7SelectEvent evt);
}
