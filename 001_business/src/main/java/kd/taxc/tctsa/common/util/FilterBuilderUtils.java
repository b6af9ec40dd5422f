/*
 * Turns a saved filter-condition JSON into a QFilter for a given entity. The steps are: read the
 * JSON as a map, deserialize it into a FilterCondition, then let FilterBuilder compile it against
 * the entity's metadata.
 */
package kd.taxc.tctsa.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;

/**
 * 过滤条件工具：把过滤表格保存的条件 JSON（FilterCondition 经 DcJsonSerializer 序列化）转为实体上的 QFilter
 */
public class FilterBuilderUtils {

    /**
     * @return 条件为空或没有有效行时返回 null
     */
    @SuppressWarnings("unchecked")
    public static QFilter buildFilter(String filterConditionJson, String entityNumber) {
        if (filterConditionJson == null || filterConditionJson.trim().isEmpty() || entityNumber == null) {
            return null;
        }
        // Input that parses to no map or an empty map ends here with null.
        Map<String, Object> map = SerializationUtils.fromJsonString(filterConditionJson, Map.class);
        if (map == null || map.isEmpty()) {
            return null;
        }
        List<IDataEntityType> dts = new ArrayList<>();
        // Both types have to be registered, or the serializer cannot rebuild the SimpleFilterRow
        // entries inside the condition.
        dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
        dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
        FilterCondition condition = (FilterCondition) new DcJsonSerializer(dts).deserializeFromMap(map, null);
        // A condition without rows would give no restriction, so the method returns null for it
        // instead of an empty filter.
        if (condition == null || condition.getFilterRow().isEmpty()) {
            return null;
        }
        FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType(entityNumber), condition);
        // getQFilter is read only after buildFilter has run.
        builder.buildFilter(false);
        return builder.getQFilter();
    }
}
