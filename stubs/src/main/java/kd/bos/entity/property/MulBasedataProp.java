// Stand-in for the Kingdee Cosmic platform's MulBasedataProp: a multi-select basedata field.
package kd.bos.entity.property;

public class MulBasedataProp extends FieldProp {
    public MulBasedataProp(String name, String caption) {
        super(name, caption);
    }
}
