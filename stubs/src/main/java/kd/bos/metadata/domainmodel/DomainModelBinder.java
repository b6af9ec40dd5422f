// Stand-in for the Kingdee Cosmic platform's DomainModelBinder: the serializer binder of a form model; it binds the
// filter types the project serializes (FilterCondition, SimpleFilterRow) by their simple names.
package kd.bos.metadata.domainmodel;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;

public class DomainModelBinder extends DcBinder {

    private final DomainModelType type;

    public DomainModelBinder(DomainModelType type) {
        this.type = type;
    }

    public DomainModelType getDomainModelType() {
        return type;
    }

    @Override
    public Class<?> bindToType(String typeName) {
        if (FilterCondition.class.getSimpleName().equals(typeName)) {
            return FilterCondition.class;
        }
        if (SimpleFilterRow.class.getSimpleName().equals(typeName)) {
            return SimpleFilterRow.class;
        }
        return null;
    }
}
