// Stand-in for the Kingdee Cosmic platform's BeforeF7SelectListener: told before a base-data selector opens.
package kd.bos.form.field.events;

@FunctionalInterface
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
