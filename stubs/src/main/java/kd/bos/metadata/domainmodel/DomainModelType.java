// Stand-in for the Kingdee Cosmic platform's DomainModelType: a named form model kind (e.g. "DynamicFormModel").
package kd.bos.metadata.domainmodel;

public class DomainModelType {

    private final String name;

    private DomainModelType(String name) {
        this.name = name;
    }

    public static DomainModelType getDomainModelType(String name, boolean x) {
        return new DomainModelType(name);
    }

    public String getName() {
        return name;
    }
}
