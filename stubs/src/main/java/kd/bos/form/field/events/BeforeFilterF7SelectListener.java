// Stand-in for the Kingdee Cosmic platform's BeforeFilterF7SelectListener: told before a filter grid's selector opens.
package kd.bos.form.field.events;

@FunctionalInterface
public interface BeforeFilterF7SelectListener {
    void beforeF7Select(BeforeFilterF7SelectEvent evt);
}
