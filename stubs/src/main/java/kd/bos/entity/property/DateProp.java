// Stand-in for the Kingdee Cosmic platform's DateProp: a date field.
package kd.bos.entity.property;

public class DateProp extends FieldProp {
    public DateProp(String name, String caption) {
        super(name, caption);
    }
}
