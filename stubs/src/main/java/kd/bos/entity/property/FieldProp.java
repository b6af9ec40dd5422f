// Stand-in for the Kingdee Cosmic platform's FieldProp: a field of an entity or form, with its caption; the base
// of the typed field properties.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {

    private final String name;
    private final String caption;

    public FieldProp(String name, String caption) {
        this.name = name;
        this.caption = caption == null ? name : caption;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ILocaleString getDisplayName() {
        return new LocaleString(caption);
    }

    @Override
    public String toString() {
        return caption;
    }
}
