/*
 * Builds the tax statistics report data set from the report's filter settings. handler turns the
 * filter items into QFilters and uses the org, org-attribute and industry conditions to read tax
 * master records. It then loads tctb_tjsjb statistics rows for the organisations of those records,
 * together with the remaining period, table type, address and id conditions. matchResultAndFilter
 * flattens each statistics row into a map, adding managed area, business segment, industry and
 * register address from the master records. It groups the maps by the first report column and
 * emits detail rows, one subtotal row per group and a final grand-total row; the dimension item
 * only chooses the columns and never becomes a query condition.
 */
package kd.taxc.tctsa.business.statistics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tctsa.common.constant.TctsaConstant;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;
import kd.taxc.tctsa.common.enums.TaxStatisticColEnum;
import kd.taxc.tctsa.common.enums.TaxStatisticDimensionEnum;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.BizCommomUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.TctsaUtils;

/**
 * Holds only static helpers and no fields; the one piece of shared state is the filter list handed
 * to queryTaxMainInfo, which that method edits in place.
 */
public class TaxStatisticsRptQueryHelper {
    /**
     * 查询主档
     * @param filterList
     * @return
     */
    private static DynamicObjectCollection queryTaxMainInfo(List<QFilter> filterList) {
        // Org-attribute conditions are found by their string form. Both manageareas and bizsegment
        // map to orgattr.fbasedataid.id, so zero, one or two such conditions can be present.
        List<QFilter> orgattrFilter = filterList.stream().filter(f -> f.toString().contains("orgattr.fbasedataid.id")).collect(Collectors.toList());
        if (orgattrFilter.size() == 1) {
            // With one attribute condition, the first read only finds the matching master ids
            // (selectFields3). The second read filters by id alone and returns the selectFields4
            // columns without the attribute condition applied.
            DynamicObjectCollection coll = TaxcMainServiceHelper.queryDiy(filterList.toArray(new QFilter[]{}), TaxcMainServiceHelper.selectFields3);
            List<Long> idList = coll.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
            return TaxcMainServiceHelper.queryDiy(new QFilter[]{new QFilter("id", "in", idList)}, TaxcMainServiceHelper.selectFields4);
        } else if (orgattrFilter.size() == 2) {
            // removeIf and add change the caller's list in place, so each of the two reads carries
            // exactly one attribute condition next to the org and industry conditions.
            filterList.removeIf(item -> item.toString().contains("orgattr.fbasedataid.id"));
            filterList.add(orgattrFilter.get(0));
            DynamicObjectCollection firstAttrColl = TaxcMainServiceHelper.queryDiy(filterList.toArray(new QFilter[]{}), TaxcMainServiceHelper.selectFields4);
            filterList.removeIf(item -> item.toString().contains("orgattr.fbasedataid.id"));
            filterList.add(orgattrFilter.get(1));
            DynamicObjectCollection secondAttrColl = TaxcMainServiceHelper.queryDiy(filterList.toArray(new QFilter[]{}), TaxcMainServiceHelper.selectFields4);

            List<String> firstAttrOrgs = firstAttrColl.stream().map(r -> r.getString("orgid")).collect(Collectors.toList());
            List<String> secondAttrOrgs = secondAttrColl.stream().map(r -> r.getString("orgid")).collect(Collectors.toList());

            // Keeps only the rows whose organisation appears in both reads, i.e. organisations
            // matching both the managed area and the business segment. Example: first read orgs
            // {1,2} and second {2,3} leaves rows of org 2 from each read; both sets are then
            // concatenated.
            DynamicObjectCollection result = firstAttrColl.stream().filter(r -> secondAttrOrgs.contains(r.getString("orgid"))).collect(Collectors.toCollection(DynamicObjectCollection::new));
            DynamicObjectCollection result2 = secondAttrColl.stream().filter(r -> firstAttrOrgs.contains(r.getString("orgid"))).collect(Collectors.toCollection(DynamicObjectCollection::new));

            result.addAll(result2);
            return result;
        } else {
            // With no attribute condition, the filters are used as given in a single read.
            return TaxcMainServiceHelper.queryDiy(filterList.toArray(new QFilter[]{}), TaxcMainServiceHelper.selectFields4);
        }
    }

    /**
     * 主档信息map集合 orgid,<属性名称,属性值>
     * @param taxmainGroup
     * @return
     */
    private static Map<Long, Map<String, String>> getOrgattrMap(Map<Long, List<DynamicObject>> taxmainGroup) {
        Map<Long, Map<String, String>> orgattrMap = new HashMap<>();
        if (taxmainGroup.size() > 0) {
            for (Map.Entry<Long, List<DynamicObject>> entry : taxmainGroup.entrySet()) {
                List<DynamicObject> dyo = entry.getValue();

                // One entry is built per organisation. Its rows are scanned for the attribute
                // numbered regulated_areas (managed area) and biz-segment001 (business segment). A
                // later matching row overwrites an earlier one, and an absent attribute stays an
                // empty string; empty input gives an empty map.
                Map<String, String> attr = new HashMap<>();
                String managarea = "";
                String segment = "";
                for (DynamicObject obj : dyo) {
                    if ("regulated_areas".equalsIgnoreCase(obj.getString("number"))) {
                        managarea = obj.getString("name");
                    } else if ("biz-segment001".equalsIgnoreCase(obj.getString("number"))) {
                        segment = obj.getString("name");
                    }
                }
                attr.put("managarea", managarea);
                attr.put("segment", segment);
                orgattrMap.put(entry.getKey(), attr);
            }
        }
        return orgattrMap;
    }

    /**
     * 没有返回数据集，返回空数据集
     * @param cols
     * @param className
     * @return
     */
    private static DataSet emptyResultDataSet(List<RowMetaMsgInfo> cols, String className) {
        // Uses the same row meta as a filled result, so the report still shows its column headers
        // with zero rows.
        RowMeta rowMeta = BizCommomUtil.createRowMeta(cols);
        List<Object[]> coll = new ArrayList<>();
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        return Algo.create(className).createDataSet(new Input[]{inputs});
    }

    public static List<QFilter> getFilter(FilterInfo filterInfo) {
        List<FilterItemInfo> list = filterInfo.getFilterItems();
        List<QFilter> qFilters = new ArrayList<>();
        for (FilterItemInfo filter : list) {
            // Null items, null values and the dimension item are skipped; handler reads the
            // dimension separately to pick the grouping columns.
            if (null != filter && null != filter.getValue() && !"dimension".equals(filter.getPropName())) {
                QFilter qFilter = getFilterByName(filter);
                if (null != qFilter) {
                    // getFilterByName returns null for unknown property names and for values it
                    // cannot use, so those items add no condition.
                    qFilters.add(qFilter);
                }
            }
        }
        return qFilters;
    }

    private static QFilter getFilterByName(FilterItemInfo filterItemInfo) {
        QFilter qFilter = null;
        String name = filterItemInfo.getPropName();
        Object value =  filterItemInfo.getValue();
        switch (name) {
            case "org": {
                if (value instanceof DynamicObjectCollection) {
                    // Grouping by id collapses duplicate selections into a distinct id set for the
                    // in condition.
                    Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream().collect(Collectors.groupingBy(s -> s.getLong("id")));
                    qFilter = new QFilter(name, "in", groups.keySet());
                } else if (value instanceof List  && ((List) value).size() != 0) {
                    qFilter = new QFilter(name, "in", ((List) value).toArray());
                }
                break;
            }
            case "taxtype": {
                if (value instanceof DynamicObjectCollection) {
                    Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream().collect(Collectors.groupingBy(s -> s.getLong("id")));
                    qFilter = new QFilter(name, "in", groups.keySet());
                }
                break;
            }
            case "manageareas": {
                if (value instanceof DynamicObjectCollection) {
                    Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream().collect(Collectors.groupingBy(s -> s.getLong("id")));
                    // Managed areas and business segments filter on the same org attribute field;
                    // queryTaxMainInfo tells the two apart only by their order in the list.
                    qFilter = new QFilter("orgattr.fbasedataid.id", "in", groups.keySet());
                }
                break;
            }
            case "industrycode": {
                if (value instanceof DynamicObjectCollection) {
                    Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream().collect(Collectors.groupingBy(s -> s.getLong("id")));
                    qFilter = new QFilter("codeandname.id", "in", groups.keySet());
                }
                break;
            }
            case "bizsegment": {
                if (value instanceof DynamicObjectCollection) {
                    Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream().collect(Collectors.groupingBy(s -> s.getLong("id")));
                    qFilter = new QFilter("orgattr.fbasedataid.id", "in", groups.keySet());
                }
                break;
            }
            case "ids": {
                if (value != null) {
                    List<Long> ids = (List<Long>) value;
                    qFilter = new QFilter("id", "in", ids);
                }
                break;
            }
            case "zcdz": {
                // The value is cast straight to a DynamicObjectCollection of selected areas.
                DynamicObjectCollection areas = (DynamicObjectCollection) filterItemInfo.getValue();
                qFilter = getLocationFilter(qFilter, areas);
                break;
            }
            case "startdate": {
                // The start date is widened to the first day of its month and compared with the
                // period start skssqq. Example: a start of 15 March becomes 1 March.
                qFilter = new QFilter("skssqq", ">=", DateUtils.getFirstDateOfMonth((Date) filterItemInfo.getValue()));
                break;
            }
            case "enddate": {
                // The end date is widened to the last day of its month and compared with the
                // period end skssqz, so a range of 15 March to 20 May covers the whole months
                // March to May.
                qFilter = new QFilter("skssqz", "<=", DateUtils.getLastDateOfMonth2((Date) filterItemInfo.getValue()));
                break;
            }
            case "tabletypefilter": {
                if (filterItemInfo.getValue() != null) {
                    // The value is a comma-separated string; empty pieces are dropped, so ",A,,B"
                    // gives [A, B].
                    List<String> tableTypeFilter = Arrays.stream(filterItemInfo.getValue().toString().split(",")).filter(v -> StringUtils.isNotEmpty(v)).collect(Collectors.toList());
                    qFilter = new QFilter("type", "in", tableTypeFilter);
                }
                break;
            }
            default:
                return null;
        }
        return qFilter;
    }

    /**
     * 处理注册地址过滤条件
     * @param qFilter
     * @param areas
     * @return
     */
    private static QFilter getLocationFilter(QFilter qFilter, DynamicObjectCollection areas) {
        // Areas whose iscity is "1" are collected as cities; every other area counts as a
        // province.
        Set<String> citys = new HashSet<>();
        Set<String> provinces = new HashSet<>();
        for (DynamicObject dyo : areas) {
            String fullName = dyo.getString("fullname");
            if("1".equals(dyo.getString("iscity"))){
                citys.add(fullName);
            } else {
                provinces.add(fullName);
            }
            // Each selected area adds a prefix match on the registered address, ORed together.
            // With no areas, the filter stays null and getFilter drops it.
            if (null == qFilter) {
                qFilter = new QFilter("zcdz", "like", fullName + "%");
            } else {
                qFilter.or(new QFilter("zcdz", "like", fullName + "%"));
            }
        }
        //如果区域同时存在省市，取不重复的区域合集
        filterCitys(citys, provinces);
        return qFilter;
    }

    /**
     * Removes every city whose full name starts with a selected province's full name, then adds
     * the provinces. Example: provinces {P} and cities {P-X, Q-Y} leave citys as {Q-Y, P}; the set
     * is changed in place and nothing is returned.
     */
    private static void filterCitys(Set<String> citys, Set<String> provinces){
        for (String province:provinces) {
            citys.removeIf( city-> city.startsWith(province));
        }
        citys.addAll(provinces);
    }

    public static DataSet handler(FilterInfo filterInfo, String className) {
        DynamicObjectCollection taxmainCollection = null;
        List<FilterItemInfo> filterItemInfos = filterInfo.getFilterItems();
        // An empty filter list is rejected with a localized business exception before any query
        // runs.
        if (CollectionUtils.isEmpty(filterItemInfos)) {
            throw new KDBizException(ResManager.loadKDString("过滤条件不能为空", "TaxStatisticsRptQueryHelper_0", "taxc-tctsa-business", new Object[0]));
        }
        FilterItemInfo groupItemInfo = null;
        for (FilterItemInfo itemInfo: filterItemInfos) {
            // If several dimension items are present, the last one is kept.
            if ("dimension".equalsIgnoreCase(itemInfo.getPropName())) {
                groupItemInfo = itemInfo;
            }
        }
        //不同维度标题不一样
        List<RowMetaMsgInfo> cols = new ArrayList<>(16);
        if (groupItemInfo != null) {
            // The dimension code selects an enum whose first column's field id drives
            // createDynamicCol. Column 0 of the result later serves as both the grouping column
            // and the total-row label.
            cols = TaxStatisticColEnum.createDynamicCol(TaxStatisticDimensionEnum.getEnumByCode(String.valueOf(groupItemInfo.getValue())).getFirstColEnum().getRowMetaMsgInfo().getFieldId());
        }
        List<QFilter> qFilterList = getFilter(filterInfo);
        List<QFilter> filterList = new ArrayList<>();
        // An org condition is required, since findFirst().get() throws when none exists. Its text
        // is re-parsed with org renamed to orgid, the field the master records use for the
        // organisation.
        QFilter orgFilter = QFilter.parse(qFilterList.stream().filter(s -> s.toString().contains("org in")).findFirst().get().toString().replace("org", "orgid"));
        filterList.add(orgFilter);
        List<QFilter> orgattrFilter = qFilterList.stream().filter(s -> s.toString().contains("orgattr.fbasedataid.id")).collect(Collectors.toList());
        if (orgattrFilter.size() > 0) {
            filterList.addAll(orgattrFilter);
        }
        List<QFilter> industrycodeFilter = qFilterList.stream().filter(s -> s.toString().contains("codeandname.id")).collect(Collectors.toList());
        if (industrycodeFilter.size() > 0) {
            // Only the first industry condition is passed to the master query.
            filterList.add(industrycodeFilter.get(0));
        }
        taxmainCollection = queryTaxMainInfo(filterList);
        // queryTaxMainInfo can return several rows per organisation, and getOrgattrMap reads all
        // of them from this grouping.
        Map<Long, List<DynamicObject>> taxmainGroup = taxmainCollection.stream().collect(Collectors.groupingBy(s -> s.getLong("orgid")));
        Map<Long, Map<String, String>> orgattrMap = getOrgattrMap(taxmainGroup);
        List<Long> orgList = new ArrayList<>();
        if (taxmainCollection != null && taxmainCollection.size() > 0) {
            for (DynamicObject dynamicObject :taxmainCollection) {
                // An org appears once per master row, so orgList can hold repeats. An empty master
                // result leaves the list empty for the statistics query.
                orgList.add(dynamicObject.getLong("orgid"));
            }
        }
        //主档相关的过滤条件已用于查询主档，统计数据查询只按主档组织过滤
        List<QFilter> tjsjbqFilter = qFilterList.stream().filter(s -> !s.toString().contains("manageareas")
                && !s.toString().contains("orgattr.fbasedataid.id") && !s.toString().contains("codeandname.id")).collect(Collectors.toList());
        // The original org condition is replaced by the organisations actually found in the master
        // records.
        tjsjbqFilter.removeIf(item -> item.toString().contains("org in"));
        tjsjbqFilter.add(new QFilter("org", "in", orgList));
        DynamicObject[] collection = BusinessDataServiceHelper.load("tctb_tjsjb","id,type,org,skssqq,skssqz,declarestatus,taxtype,apanage,yssr,bqybtse,jmse,fsl,datatype,ynse,jmse,sbbid,formno", tjsjbqFilter.toArray(new QFilter[]{}));
        if (null == collection || collection.length == 0) {
            // When no statistics rows match, an empty data set is returned with the same columns.
            return emptyResultDataSet(cols, className);
        } else {
            return matchResultAndFilter(collection, taxmainGroup, orgattrMap, cols, className);
        }
    }

    /**
     * 匹配查询结果和过滤主档结果
     * @param collection
     * @param taxmainGroup
     * @param orgattrMap
     * @param cols
     * @param className
     * @return
     */
    private static DataSet matchResultAndFilter(DynamicObject[] collection, Map<Long, List<DynamicObject>> taxmainGroup, Map<Long, Map<String, String>> orgattrMap, List<RowMetaMsgInfo> cols, String className) {
        List<Map<String, Object>> colls = new ArrayList<Map<String, Object>>(16);
        // Column 0 is the grouping column chosen by the dimension.
        RowMetaMsgInfo groupCol = cols.get(0);
        Map<String, Object> resRow = null;
        for (DynamicObject r : collection) {
            resRow = new HashMap<>(16);
            // The organisation name is looked up by the org's masterid. The row stores the name,
            // not the id, under the key orgid.
            String orgname = TctsaUtils.getInfoByOrgIdFromErp(String.valueOf(r.getDynamicObject("org").get("masterid")),new String[]{"number","name","uniformsocialcreditcode", "frepresentative", "registeredcapital", "establishmentdate", "bankaccount", "depositbank"}).get("name");
            resRow.put("orgid", orgname);
            resRow.put("taxtype", r.getDynamicObject("taxtype") == null ? "" : r.getDynamicObject("taxtype").getString("name"));
            // The period is shown as start and end dates joined by a hyphen, each formatted with
            // TctsaConstant.FORMAT.
            resRow.put("skssqz", DateUtils.format(r.getDate("skssqq"),TctsaConstant.FORMAT) + "-"
                    + DateUtils.format(r.getDate("skssqz"),TctsaConstant.FORMAT));
            resRow.put("tabletype", r.getString("type"));
            resRow.put("apanage", r.getString("apanage"));
            // Amounts are rounded half-up to two decimals, so 12.345 becomes 12.35.
            resRow.put("yssr",r.getBigDecimal("yssr").setScale(2, BigDecimal.ROUND_HALF_UP));
            resRow.put("bqybtse",r.getBigDecimal("bqybtse").setScale(2, BigDecimal.ROUND_HALF_UP));
            resRow.put("ynse",r.getBigDecimal("ynse").setScale(2, BigDecimal.ROUND_HALF_UP));
            resRow.put("jmse",r.getBigDecimal("jmse").setScale(2, BigDecimal.ROUND_HALF_UP));
            // The rate is held as a fraction and shown as a percentage string, so 0.13 becomes
            // 13.00%.
            resRow.put("fsl",r.getBigDecimal("fsl").multiply(BigDecimal.valueOf(100L)).setScale(2, BigDecimal.ROUND_HALF_UP) + "%");
            // Rows whose org has an empty masterid are left out of both the detail rows and the
            // totals.
            if(!EmptyCheckUtils.isEmpty(r.getDynamicObject("org").get("masterid"))){
                // Managed area and segment come from orgattrMap; an org with no entry there gets
                // null.
                resRow.put("managareas", EmptyCheckUtils.isNotEmpty(orgattrMap.get(r.getDynamicObject("org").get("masterid"))) ? orgattrMap.get(r.getDynamicObject("org").get("masterid")).get("managarea") : null);
                // Industry name and register address come from the org's first master row; an org
                // with no master rows gets null.
                resRow.put("industryname", EmptyCheckUtils.isNotEmpty(taxmainGroup.get(r.getDynamicObject("org").get("masterid"))) ? taxmainGroup.get(r.getDynamicObject("org").get("masterid")).get(0).get("codename") : null);
                resRow.put("bizsegmentname", EmptyCheckUtils.isNotEmpty(orgattrMap.get(r.getDynamicObject("org").get("masterid"))) ? orgattrMap.get(r.getDynamicObject("org").get("masterid")).get("segment") : null);
                resRow.put("area", EmptyCheckUtils.isNotEmpty(taxmainGroup.get(r.getDynamicObject("org").get("masterid"))) ? taxmainGroup.get(r.getDynamicObject("org").get("masterid")).get(0).get("registeraddress") : null);
                resRow.put("datasouce", r.getString("datatype"));
                resRow.put("sbbid", r.getString("sbbid"));
                resRow.put("sbbno", r.getString("formno"));
                colls.add(resRow);
            }
        }
        //按分组列分组，然后分别计算分组后的小计合计
        Map<String, List<Map<String, Object>>> key2GroupListMap =
                colls.stream().collect(Collectors.groupingBy(k -> k.get(groupCol.getQueryFiled()) == null ? "" : String.valueOf(k.get(groupCol.getQueryFiled()))));
        Collection<Object[]> coll = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> entry : key2GroupListMap.entrySet()) {
            for (Map<String, Object> map : entry.getValue()) {
                coll.add(createRow(map, cols));
            }
            // Each group's detail rows are followed directly by its subtotal row.
            coll.add(createTotalRow(entry.getValue(), entry.getKey(), cols, "subtotal"));
        }
        // The grand total sums every detail row across all groups, not the subtotal rows.
        coll.add(createTotalRow(colls, null, cols, "alltotal"));
        RowMeta rowMeta = BizCommomUtil.createRowMeta(cols);
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        return Algo.create(className).createDataSet(new Input[]{inputs});
    }

    /**
     * 创建合计栏
     * @param colls
     * @param key
     * @param cols
     * @param type
     * @return
     */
    private static Object[] createTotalRow(List<Map<String, Object>> colls, String key, List<RowMetaMsgInfo> cols, String type) {
        Object[] row = new Object[cols.size()];
        // Totals are kept as strings and summed through BigDecimalUtil.addObject, starting from
        // 0.0. An empty list leaves them at 0.0.
        String currentpaytotal = "0.0";
        String ynsetotal = "0.0";
        String taxableincometotal = "0.0";
        String jmsetotal = "0.0";
        if ("subtotal".equals(type)) {
            // A subtotal row is labelled with its group value, or with a localized subtotal label
            // when the value is empty; the grand total gets a localized total label.
            if (kd.bos.orm.util.StringUtils.isEmpty(key)) {
                row[0] = ResManager.loadKDString("小计", "TaxStatisticsRptQueryHelper_1", "taxc-tctsa-business", new Object[0]);
            } else {
                row[0] = key;
            }
        } else {
            row[0] = ResManager.loadKDString("合计", "TaxStatisticsRptQueryHelper_2", "taxc-tctsa-business", new Object[0]);
        }
        for (Map<String, Object> temp : colls) {
            currentpaytotal = BigDecimalUtil.addObject(currentpaytotal, temp.get("bqybtse")) + "";
            ynsetotal = BigDecimalUtil.addObject(ynsetotal, temp.get("ynse")) + "";
            taxableincometotal = BigDecimalUtil.addObject(taxableincometotal , temp.get("yssr")) + "";
            jmsetotal = BigDecimalUtil.addObject(jmsetotal, temp.get("jmse")) + "";
        }
        // The loop starts at 1 because column 0 holds the label. Only the four amount columns
        // receive sums; the SBBID column gets 0 and every other column an empty string.
        for (int i = 1; i < cols.size(); i++) {
            if (cols.get(i).getFieldId().equalsIgnoreCase(TaxStatisticColEnum.CURRENTPAY.getRowMetaMsgInfo().getFieldId())) {
                row[i] = currentpaytotal;
            } else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxStatisticColEnum.TAXABLEINCOME.getRowMetaMsgInfo().getFieldId())) {
                row[i] = taxableincometotal;
            } else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxStatisticColEnum.JMSE.getRowMetaMsgInfo().getFieldId())) {
                row[i] = jmsetotal;
            } else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxStatisticColEnum.YNSE.getRowMetaMsgInfo().getFieldId())) {
                row[i] = ynsetotal;
            } else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxStatisticColEnum.SBBID.getRowMetaMsgInfo().getFieldId())) {
                row[i] = 0;
            } else {
                row[i] = "";
            }
        }
        return row;
    }

    /**
     * 创建内容行
     * @param tempMap
     * @param cols
     * @return
     */
    private static Object[] createRow(Map<String, Object> tempMap, List<RowMetaMsgInfo> cols) {
        Object[] row = new Object[cols.size()];
        int index = 0;
        for (RowMetaMsgInfo info : cols) {
            // Values are taken in column order by each column's query field, and a key the map
            // lacks gives null.
            row[index++] = tempMap.get(info.getQueryFiled());
        }
        return row;
    }
}
