// Stand-in for the Kingdee Cosmic platform's BooleanProp: a yes/no field.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    public BooleanProp(String name, String caption) {
        super(name, caption);
    }
}
