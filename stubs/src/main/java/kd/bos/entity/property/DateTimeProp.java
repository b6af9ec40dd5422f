// Stand-in for the Kingdee Cosmic platform's DateTimeProp: a date-and-time field.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
    public DateTimeProp(String name, String caption) {
        super(name, caption);
    }
}
