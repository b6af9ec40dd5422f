// Stand-in for the Kingdee Cosmic platform's DynamicObjectType: an entity's name and its fields' captions.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final Map<String, String> captions = new HashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setCaption(String field, String caption) {
        captions.put(field, caption);
    }

    public IDataEntityProperty getProperty(String field) {
        String caption = captions.getOrDefault(field, field);
        return new IDataEntityProperty() {
            @Override
            public String getName() {
                return field;
            }

            @Override
            public ILocaleString getDisplayName() {
                return new LocaleString(caption);
            }
        };
    }
}
