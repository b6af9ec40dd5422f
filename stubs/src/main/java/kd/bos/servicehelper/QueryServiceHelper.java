// Stand-in for the Kingdee Cosmic platform's QueryServiceHelper: plain-value queries over the in-memory data store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Query;
import kd.bos.orm.query.QFilter;

/**
 * Routes each plain-value query to the in-memory Query helper.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return Query.query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return Query.query(entityName, selectFields, filters, orderBys);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Query.query(entityName, selectFields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Query.find(entityName, filters).isEmpty();
    }

    /** The query's rows as a DataSet, columns named by the select list (the algo key is not used). */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        String[] names = Query.parseSelect(selectFields).stream().map(f -> f[1]).toArray(String[]::new);
        DataType[] types = new DataType[names.length];
        // Every column is typed as a string, whereas the platform gives each column the type of
        // its field.
        Arrays.fill(types, DataType.StringType);
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject row : Query.query(entityName, selectFields, filters, orderBys)) {
            rows.add(Arrays.stream(names).map(row::get).toArray());
        }
        return new DataSet(new RowMeta(names, types), rows);
    }
}
