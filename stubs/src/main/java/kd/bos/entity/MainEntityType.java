// Stand-in for the Kingdee Cosmic platform's MainEntityType: the type of a main (bill or basedata) entity.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }
}
