// Stand-in for the Kingdee Cosmic platform's DeleteServiceHelper: removes matching rows from the in-memory data store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Query;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        int n = 0;
        for (DynamicObject row : Query.find(entityName, filters)) {
            DataStore.get().delete(entityName, row);
            n++;
        }
        return n;
    }
}
