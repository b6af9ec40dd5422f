// Stand-in for the Kingdee Cosmic platform's BasedataProp: a basedata (reference) field.
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
    public BasedataProp(String name, String caption) {
        super(name, caption);
    }
}
