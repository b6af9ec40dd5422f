// Stand-in for the Kingdee Cosmic platform's DcBinder: tells DcJsonSerializer which Java class a serialized type name
// stands for.
package kd.bos.dataentity.serialization;

public abstract class DcBinder {

    /** The class for a type name written in the "_Type_" key, or null when this binder does not know it. */
    public abstract Class<?> bindToType(String typeName);
}
