/*
 * Fetches the child-table rows that belong to one declaration record, and builds the field list
 * for that query. findSelectFieldList collects the amount fields configured for the child table,
 * every field referenced by the JSON filter, and id. queryElement then queries subname by the
 * record id, narrowed by that same JSON filter. Both methods read the filter from filterjsond when
 * it is present, and from filterJson otherwise.
 */
package kd.taxc.tctsa.formplugin.eventcenter.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.enums.TableTypeMapTemplateTypeEnum;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.FilterBuilderUtils;
import kd.taxc.tctsa.formplugin.eventcenter.service.TjsjbFetchSqlService;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 获取sql实现类，为了区分CCXWS不能用id=sbbid
 */
public class TjsjbFetchSqlServiceImplByMain implements TjsjbFetchSqlService {
    @Override
    public DynamicObjectCollection queryElement(Long orgid, Map<String, String> map, DynamicObject orgstate, DynamicObject datastate, String name, String subname, String selectFields, String tabletype, DynamicObject yearstate, DynamicObject monthstate, Date startDate, Date endDate, String dataType, Long id) {
        // 对于传递来的tabletype 是从表类型，所以要考虑判断是不是CCXWS，如果是必须使用id=sbbid这种特殊处理，因为其存在个别项目从表上挂在不同的主表上处理
        boolean isCCXWS = false;
        // The CCXWS check applies only when a child table name is given; tcret_ccxws_info is
        // excluded so that it takes the common sbbid path.
        if (StringUtils.isNotEmpty(subname)) {
            TableTypeMapTemplateTypeEnum typeEnum = TableTypeMapTemplateTypeEnum.getEnumByTableType(tabletype);
            if (null != typeEnum) {
                isCCXWS = TableTypeMapTemplateTypeEnum.CCXWS == typeEnum;
                // info 信息表属于主附表类型，为了通用这里设置为false
                if ("tcret_ccxws_info".equalsIgnoreCase(subname)) {
                    isCCXWS = false;
                }
            }
        }
        // 这里为了减少io就只能从数据的源头去做处理，除了特殊的表CCXWS 外通用就是从表的sbbid = id，不要再去查询一遍主表
        if (EmptyCheckUtils.isNotEmpty(id)) {
            // CCXWS tables and totf_sjfzsf_dtb match the row id directly; every other table
            // matches its sbbid column against the id as a string.
            QFilter filter = isCCXWS || StringUtils.equals("totf_sjfzsf_dtb",subname) ? new QFilter("id", "=", id) : new QFilter("sbbid", "=", String.valueOf(id));
            QFilter q = FilterBuilderUtils.buildFilter(EmptyCheckUtils.isEmpty(map.get("filterjsond")) ? map.get("filterJson") : map.get("filterjsond"), subname);
            if (q != null) {
                filter = filter.and(q);
            }
            return QueryServiceHelper.query(subname, selectFields, new QFilter[]{filter});
        }
        // A null or empty id returns an empty collection without querying.
        return new DynamicObjectCollection();
    }

    @Override
    public List<String> findSelectFieldList(boolean ischild, List<DynamicObject> fields, String name, String subname, Map<String, String> map) {
        List<String> selectFieldList = new ArrayList<>(fields.size());
        String tbFlag;
        String fieldname;
        // 对金额字段进行校验
        for (DynamicObject field : fields) {
            tbFlag = field.getString("entryentity.fieldsubname");
            fieldname = field.getString("entryentity.fieldname");
            // Each configured field must belong to subname, compared trimmed and
            // case-insensitively; a single field from another table aborts the whole list with a
            // KDBizException.
            if (!subname.trim().equalsIgnoreCase(tbFlag.trim())) {
                throw new KDBizException(String.format(ResManager.loadKDString("金额字段不能有主表字段zhubiaosubname:%1$s;fieldsubname:%2$s", "TjsjbFetchSqlServiceImplByMain_2", "taxc-tctsa-formplugin", new Object[0]), subname, tbFlag));
            }
            // Duplicates are dropped and order is kept. Fields a, a, b give [a, b]; a filter on c
            // then adds c, and id is appended last, giving [a, b, c, id].
            if (!selectFieldList.contains(fieldname)) {
                selectFieldList.add(fieldname);
            }
        }
        // 筛选条件中的字段
        QFilter qFilter = FilterBuilderUtils.buildFilter(EmptyCheckUtils.isEmpty(map.get("filterjsond")) ? map.get("filterJson") : map.get("filterjsond"), subname);
        if (null != qFilter) {
            if (!selectFieldList.contains(qFilter.getProperty())) {
                selectFieldList.add(qFilter.getProperty());
            }
            // Nested conditions of a compound filter add their fields too, so the query returns
            // every column the filter reads.
            List<QFilter.QFilterNest> qFilters = qFilter.getNests(true);
            if (EmptyCheckUtils.isNotEmpty(qFilters)) {
                for (QFilter.QFilterNest filterNest : qFilters) {
                    String field = filterNest.getFilter().getProperty();
                    if (!selectFieldList.contains(field)) {
                        selectFieldList.add(field);
                    }
                }
            }
        }
        // 关联作用必备字段id
        selectFieldList.add("id");
        return selectFieldList;
    }
}
