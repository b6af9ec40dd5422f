// Stand-in for the Kingdee Cosmic platform's EntryProp: the entry a row event belongs to.
package kd.bos.entity.property;

public class EntryProp {

    private final String name;

    public EntryProp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
