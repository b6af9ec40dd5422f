/*
 * Queries entity name for one organisation over a window from startDate to endDate. Each non-null
 * state row supplies a field path, which gives a pair of >= and <= conditions on a full date, a
 * year or a month. An optional filter built from the JSON in map is added, and the rows come back
 * with selectFields.
 */
package kd.taxc.tctsa.formplugin.eventcenter.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.FilterBuilderUtils;
import kd.taxc.tctsa.formplugin.eventcenter.service.AbstractTjsjbFetchSqlService;

/**
 * 非申报取数表：按配置的组织字段、日期（或年、月）字段在实体 name 上取数
 */
public class TjsjbFetchSqlServiceImplByChild extends AbstractTjsjbFetchSqlService {

    @Override
    public DynamicObjectCollection queryElement(Long orgid, Map<String, String> map, DynamicObject orgstate, DynamicObject datastate, String name, String subname, String selectFields, String tabletype, DynamicObject yearstate, DynamicObject monthstate, Date startDate, Date endDate, String dataType, Long id) {
        List<QFilter> filters = new ArrayList<>();
        // The organisation condition is always added, so orgstate must not be null.
        filters.add(new QFilter(path(orgstate, name), "=", orgid));
        if (datastate != null) {
            filters.add(new QFilter(path(datastate, name), ">=", startDate));
            filters.add(new QFilter(path(datastate, name), "<=", endDate));
        }
        if (yearstate != null) {
            // Compares year numbers only; for example, a window from March of year Y to February
            // of Y+1 gives year >= Y and year <= Y+1.
            filters.add(new QFilter(path(yearstate, name), ">=", DateUtils.getYearOfDate(startDate)));
            filters.add(new QFilter(path(yearstate, name), "<=", DateUtils.getYearOfDate(endDate)));
        }
        if (monthstate != null) {
            // Compares month numbers only, taken from the two ends of the window; for example, a
            // window from March to May gives month >= 3 and month <= 5.
            filters.add(new QFilter(path(monthstate, name), ">=", DateUtils.getMonthOfDate(startDate)));
            filters.add(new QFilter(path(monthstate, name), "<=", DateUtils.getMonthOfDate(endDate)));
        }
        // The "filterjsond" entry is used when it is non-empty; otherwise "filterJson" is used.
        QFilter q = FilterBuilderUtils.buildFilter(EmptyCheckUtils.isEmpty(map.get("filterjsond")) ? map.get("filterJson") : map.get("filterjsond"), name);
        // A null result means no extra filter applies, so none is added.
        if (q != null) {
            filters.add(q);
        }
        return QueryServiceHelper.query(name, selectFields, filters.toArray(new QFilter[0]));
    }

    private static String path(DynamicObject state, String name) {
        String tbFlag = state.getString("entryentity.fieldsubname");
        String fieldname = state.getString("entryentity.fieldname");
        // The configured field is used as is when its sub-table is the queried entity itself
        // (ignoring case) or when the field already holds a dot path. Otherwise it is prefixed
        // with the sub-table; for example, sub-table "entry" and field "bizdate" on another entity
        // give "entry.bizdate". The fieldname must not be null.
        return name.equalsIgnoreCase(tbFlag) || fieldname.contains(".") ? fieldname : tbFlag + "." + fieldname;
    }
}
