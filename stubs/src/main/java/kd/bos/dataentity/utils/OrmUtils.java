// Stand-in for the Kingdee Cosmic platform's OrmUtils: the entity type of a plain Java data class (used to tell the
// serializer which classes it may create).
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {

    /** The entity type of a Java class; its name is the class's simple name. */
    public static final class ClassEntityType implements IDataEntityType {
        private final Class<?> cls;

        public ClassEntityType(Class<?> cls) {
            this.cls = cls;
        }

        public Class<?> getJavaClass() {
            return cls;
        }

        @Override
        public String getName() {
            return cls.getSimpleName();
        }
    }

    public static IDataEntityType getDataEntityType(Class<?> cls) {
        return new ClassEntityType(cls);
    }
}
