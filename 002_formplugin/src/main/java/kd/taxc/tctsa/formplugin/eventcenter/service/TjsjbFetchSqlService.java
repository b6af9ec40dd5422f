/*
 * The contract for fetching amounts from a configured source table: queryElement runs the query
 * for one organisation and period, and findSelectFieldList builds the field list to select.
 */
package kd.taxc.tctsa.formplugin.eventcenter.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 统计税金取数：按取数表配置查询金额字段（每行第一列为金额）
 */
public interface TjsjbFetchSqlService {

    /**
     * In TjsjbFetchSqlServiceImplByChild, a null datastate, yearstate or monthstate leaves that
     * condition out, while orgstate is always used.
     */
    DynamicObjectCollection queryElement(Long orgid, Map<String, String> map, DynamicObject orgstate, DynamicObject datastate, String name, String subname, String selectFields, String tabletype, DynamicObject yearstate, DynamicObject monthstate, Date startDate, Date endDate, String dataType, Long id);

    List<String> findSelectFieldList(boolean ischild, List<DynamicObject> fields, String name, String subname, Map<String, String> map);
}
