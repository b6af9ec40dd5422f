// Stand-in for the Kingdee Cosmic platform's SaveServiceHelper: writes rows into the in-memory data store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        Object[] pks = new Object[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            pks[i] = DataStore.get().save(dataEntities[i]);
        }
        return pks;
    }

    public static void update(DynamicObject dataEntity) {
        DataStore.get().save(dataEntity);
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }
}
