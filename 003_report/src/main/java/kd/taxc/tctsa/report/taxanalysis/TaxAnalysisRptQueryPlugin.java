/*
 * Builds the tax analysis report data set. It reads the report filter, queries tax statistics rows
 * from tctb_tjsjb for the chosen period and, when the isshow flag is true, for the same period one
 * year earlier, then turns them into one row per organization and tax authority, followed by one
 * grand total row. getFilter reads the filter values, derives the dynamic column list from the
 * selected tax types, and builds both query filter lists through getFilter(FilterInfo, String) and
 * getFilterByName. setCollsData flattens each result into maps enriched with tax-main attributes,
 * matchResultAndFilter groups them, and createTotalRow fills the cells. Per-tax-type totals build
 * up in two maps shared across createTotalRow calls, so every group row must be built before the
 * total row.
 */
package kd.taxc.tctsa.report.taxanalysis;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;
import kd.taxc.tctsa.common.enums.TaxTypeReportIdEnum;
import kd.taxc.tctsa.common.enums.TaxanalysisColEnum;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.BizCommomUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.TctsaUtils;

/**
 * @Description 税种分析报表查询插件：按组织和税务机关汇总各税种本期与上年同期金额
 */
public class TaxAnalysisRptQueryPlugin extends AbstractReportListDataPlugin {

    private static Log logger = LogFactory.getLog(TaxAnalysisRptQueryPlugin.class);
    /**
     * Fixed column keys placed around the per-tax-type columns; createTotalRow fills the first two
     * and the last five cells of each row in this same key order, and the issumline cell gets "1"
     * on the total row and "0" on all other rows.
     */
    private static List<String> defaultList = Arrays.asList("orgcol", "authoritycol", "subtotalcol", "managareascol", "industrynamecol", "bizsegmentnamecol", "issumline");

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object params) throws Throwable {
        // Entry point called by the report framework; all work is delegated to getFilter, which
        // returns either a filled data set or one with the columns but no rows.
        return getFilter(reportQueryParam);
    }

    /**
     * Reads the filter items, builds the column list, runs the current-period query and the
     * optional prior-year query, and hands both results to matchResultAndFilter. It throws a
     * KDBizException when the filter has no items at all.
     */
    private DataSet getFilter(ReportQueryParam reportQueryParam) {
        FilterInfo filterInfo = reportQueryParam.getFilter();
        List<FilterItemInfo> filterItemInfos = filterInfo.getFilterItems();
        if (CollectionUtils.isEmpty(filterItemInfos)) {
            throw new KDBizException(ResManager.loadKDString("过滤条件不能为空", "TaxAnalysisRptQueryPlugin_0", "taxc-tctsa-report", new Object[0]));
        }
        FilterItemInfo orgsItemInfo = null;
        FilterItemInfo periodtypeInfo = null;
        FilterItemInfo isshowInfo = null;
        FilterItemInfo taxtypeInfo = null;
        Iterator itemIterator = filterItemInfos.iterator();

        // Picks out the four filter items this method needs by property name, ignoring case; if a
        // name appears more than once, the last item wins. The date items are handled later, only
        // through getFilter(FilterInfo, String).
        while(itemIterator.hasNext()) {
            FilterItemInfo itemInfo = (FilterItemInfo)itemIterator.next();
            if ("orgs".equalsIgnoreCase(itemInfo.getPropName())) {
                orgsItemInfo = itemInfo;
            } else if ("periodtype".equalsIgnoreCase(itemInfo.getPropName())) {
                periodtypeInfo = itemInfo;
            } else if ("isshow".equalsIgnoreCase(itemInfo.getPropName())) {
                isshowInfo = itemInfo;
            } else if ("taxtype".equalsIgnoreCase(itemInfo.getPropName())) {
                taxtypeInfo = itemInfo;
            }
        }

        // Both lists stay empty unless the filter supplies a non-empty List. An empty org list
        // later short-circuits to an empty result, so the orgs filter is effectively required.
        List<Long> orgsList = new ArrayList(16);
        List<Long> taxtypeList = new ArrayList(16);
        if (orgsItemInfo != null && orgsItemInfo.getValue() instanceof List && ((List)orgsItemInfo.getValue()).size() != 0) {
            orgsList = (List) orgsItemInfo.getValue();
        }

        if (taxtypeInfo != null) {
            // The tax type value may arrive as a collection of base data objects or as a plain
            // list of ids. Grouping by id removes duplicates, but the resulting key order follows
            // the HashMap and not the selection order.
            if (taxtypeInfo.getValue() instanceof DynamicObjectCollection) {
                if (((List)taxtypeInfo.getValue()).size() != 0) {
                    Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection)taxtypeInfo.getValue()).stream().collect(Collectors.groupingBy((s) -> {
                        return s.getLong("id");
                    }));
                    taxtypeList = new ArrayList(groups.keySet());
                }
            } else if (taxtypeInfo.getValue() instanceof List && ((List)taxtypeInfo.getValue()).size() != 0) {
                taxtypeList = (List)taxtypeInfo.getValue();
            }
        }

        List<RowMetaMsgInfo> cols = new ArrayList(16);
        List<String> nameList = new ArrayList(16);
        Iterator taxtypeIterator = taxtypeList.iterator();

        String name;
        // Maps each selected tax type id to its report column name. Ids the enum does not know are
        // dropped, so nameList can be shorter than taxtypeList, and those tax types get no
        // columns.
        while(taxtypeIterator.hasNext()) {
            long taxtype = (long)(Long)taxtypeIterator.next();
            name = TaxTypeReportIdEnum.getTaxNameByType(taxtype);
            if (EmptyCheckUtils.isNotEmpty(name)) {
                nameList.add(name);
            }
        }

        // The column layout depends only on the selected tax types, so even an empty result keeps
        // the same columns.
        cols = TaxanalysisColEnum.createDynamicCol(defaultList, nameList);
        if (null != orgsList && orgsList.size() == 0) {
            return this.emptyResultDataSet(cols);
        } else {
            String periodtype = null;
            if (periodtypeInfo != null) {
                // Commas are stripped and spaces trimmed from the raw value, so a value such as
                // ",2," becomes "2" before it is compared against the literal "2" in the date and
                // amount logic.
                periodtype = periodtypeInfo.getValue().toString().replaceAll(",", "").trim();
            }

            // The returned map holds the current-period filters under "year" and the filters
            // shifted back one year under "lastyear".
            Map<String, List<QFilter>> qFiltersMap = getFilter(filterInfo, periodtype);
            List<QFilter> qFilters = (List)qFiltersMap.get("year");
            List<QFilter> lastqFilters = (List)qFiltersMap.get("lastyear");
            DynamicObjectCollection collection = QueryServiceHelper.query("tctb_tjsjb", "id,type,org,skssqq,skssqz,declarestatus,taxtype,apanage,yssr,bqybtse,jmse,fsl,datatype,ynse,sbbid,formno,sjsj,jkdate,taxoffice.name as taxofficename", qFilters.toArray(new QFilter[0]));
            Boolean isshow = false;
            if (isshowInfo != null) {
                isshow = (Boolean)isshowInfo.getValue();
            }

            DynamicObjectCollection lastcollection = null;
            // The prior-year query runs only when isshow is true; otherwise lastcollection stays
            // null, and setCollsData then adds no prior-year rows, which leaves the prior-year
            // cells blank.
            if (isshow) {
                lastcollection = QueryServiceHelper.query("tctb_tjsjb", "id,type,org,skssqq,skssqz,declarestatus,taxtype,apanage,yssr,bqybtse,jmse,fsl,datatype,ynse,sbbid,formno,sjsj,jkdate,taxoffice.name as taxofficename", lastqFilters.toArray(new QFilter[0]));
            }

            if (null != collection && collection.size() != 0) {
                // The tax-main lookup and the custom param are set only when the current period
                // has data; an empty current period returns an empty set even if prior-year rows
                // exist.
                Map<Long, List<DynamicObject>> taxinfos = this.queryTaxMainInfo(orgsList);
                setReportQueryParam(reportQueryParam);
                return this.matchResultAndFilter(collection, cols, lastcollection, taxinfos, periodtype, taxtypeList);
            } else {
                return this.emptyResultDataSet(cols);
            }
        }
    }

    /**
     * Replaces any existing custom parameter map with one holding isVisble set to "0".
     */
    private static void setReportQueryParam(ReportQueryParam reportQueryParam) {
        Map<String, Object> customParam = new HashMap();
        customParam.put("isVisble", "0");
        reportQueryParam.setCustomParam(customParam);
    }

    /**
     * Creates a data set with the given column metadata and zero rows.
     */
    private DataSet emptyResultDataSet(List<RowMetaMsgInfo> cols) {
        RowMeta rowMeta = BizCommomUtil.createRowMeta(cols);
        CollectionInput inputs = new CollectionInput(rowMeta, new ArrayList());
        return Algo.create(this.getClass().getName() + "taxanalysisrptqueryplugin").createDataSet(new Input[]{inputs});
    }

    /**
     * Loads tax-main records for the given org ids and groups them by orgid. An org can have
     * several records, and setManagareas scans all of them for the regulated area, industry and
     * segment values.
     */
    private Map<Long, List<DynamicObject>> queryTaxMainInfo(List<Long> orgs) {
        List<QFilter> filters = new ArrayList();
        filters.add(new QFilter("orgid", "in", orgs));
        DynamicObjectCollection labels = QueryServiceHelper.query("tctb_tax_main", "id, orgid, registeraddress, orgattr.fbasedataid.id,orgattr.fbasedataid.name as name,orgattr.fbasedataid.group.number as number,codeandname.name as codename", filters.toArray(new QFilter[filters.size()]));
        return (Map)labels.stream().collect(Collectors.groupingBy((s) -> {
            return s.getLong("orgid");
        }));
    }

    /**
     * Builds two parallel filter lists from every non-null filter item: index 0 uses the dates as
     * entered, and index 1 shifts them back one year. The nested loops only skip null items and
     * return the map once the iterator is exhausted.
     */
    private Map<String, List<QFilter>> getFilter(FilterInfo filterInfo, String periodtype) {
        List<FilterItemInfo> list = filterInfo.getFilterItems();
        List<QFilter> qFilters = new ArrayList();
        List<QFilter> lastqFilters = new ArrayList();
        Iterator filterIterator = list.iterator();

        while(true) {
            while(true) {
                FilterItemInfo filter;
                QFilter qFilter;
                do {
                    if (!filterIterator.hasNext()) {
                        Map<String, List<QFilter>> map = new HashMap(16);
                        map.put("year", qFilters);
                        map.put("lastyear", lastqFilters);
                        return map;
                    }

                    filter = (FilterItemInfo)filterIterator.next();
                } while(null == filter);

                if (null != filter.getValue()) {
                    // Filter names not handled in getFilterByName, such as periodtype and isshow,
                    // yield null and add nothing to the current-period list.
                    qFilter = this.getFilterByName(filter, 0, periodtype);
                    if (null != qFilter) {
                        qFilters.add(qFilter);
                    }

                    QFilter lastqFilter = this.getFilterByName(filter, 1, periodtype);
                    if (null != qFilter) {
                        lastqFilters.add(lastqFilter);
                    }
                }
            }
        }
    }

    /**
     * Turns one filter item into a QFilter. The period argument is subtracted in years from the
     * date bounds, so 0 keeps the entered range and 1 moves it back one year. Tax type, ids and
     * org filters ignore the period, so both lists filter on the same ids and orgs.
     */
    private QFilter getFilterByName(FilterItemInfo filterItemInfo, int period, String periodtype) {
        QFilter qFilter = null;
        String name = filterItemInfo.getPropName();
        Object value = filterItemInfo.getValue();
        switch(name) {
        case "taxtype":
            if (value instanceof DynamicObjectCollection) {
                Map<Long, List<DynamicObject>> groups = (Map)((DynamicObjectCollection)value).stream().collect(Collectors.groupingBy((s) -> {
                    return s.getLong("id");
                }));
                qFilter = new QFilter(name, "in", groups.keySet());
            } else if (value instanceof List && ((List)value).size() != 0) {
                qFilter = new QFilter(name, "in", value);
            }
            break;
        case "enddate":
            // When periodtype is "2", the end bound applies to skssqz; otherwise it applies to
            // jkdate. The entered date is first moved to the last day of its month by one of two
            // helpers, picked by the same periodtype test, and then shifted back by period years.
            qFilter = new QFilter("2".equals(periodtype) ? "skssqz" : "jkdate", "<=", DateUtils.addYear("2".equals(periodtype) ? DateUtils.getLastDateOfMonth2((Date)filterItemInfo.getValue()) : DateUtils.getLastDateOfMonth((Date)filterItemInfo.getValue()), -period));
            break;
        case "ids":
            if (value != null) {
                List<Long> ids = (List)value;
                qFilter = new QFilter("id", "in", ids);
            }
            break;
        case "startdate":
            // The start bound is moved to the first day of its month before the year shift. For
            // example, a start date in March with period 1 gives the first of March of the
            // previous year, compared against skssqq or jkdate.
            qFilter = new QFilter("2".equals(periodtype) ? "skssqq" : "jkdate", ">=", DateUtils.addYear(DateUtils.getFirstDateOfMonth((Date)filterItemInfo.getValue()), -period));
            break;
        case "orgs":
            // Like the tax type case, a base data collection is reduced to its distinct ids, while
            // a plain non-empty list is used directly; both filter the org field.
            if (value instanceof DynamicObjectCollection) {
                Map<Long, List<DynamicObject>> groups = (Map)((DynamicObjectCollection)value).stream().collect(Collectors.groupingBy((s) -> {
                    return s.getLong("id");
                }));
                qFilter = new QFilter("org", "in", groups.keySet());
            } else if (value instanceof List && ((List)value).size() != 0) {
                qFilter = new QFilter("org", "in", ((List)value).toArray());
            }
        }

        return qFilter;
    }

    /**
     * Flattens both result sets, groups the current rows by organization name and then by tax
     * authority, and emits one row per pair. Prior-year rows are matched to the same organization
     * name and authority. It then appends the grand total row built from the maps that the group
     * rows filled.
     */
    private DataSet matchResultAndFilter(DynamicObjectCollection collectionResults, List<RowMetaMsgInfo> cols, DynamicObjectCollection lastcollectionResults, Map<Long, List<DynamicObject>> taxinfos, String periodtype, List<Long> taxtypeList) {
        List<Map<String, Object>> colls = new ArrayList(10);
        List<Map<String, Object>> lastcolls = new ArrayList(10);
        this.setCollsData(colls, collectionResults, periodtype, taxinfos);
        this.setCollsData(lastcolls, lastcollectionResults, periodtype, taxinfos);
        // The "orgid" key holds the organization name set in setCollsData, so this grouping is by
        // name, not by id.
        Map<String, List<Map<String, Object>>> key2GroupListMap = (Map)colls.stream().collect(Collectors.groupingBy((k) -> {
            return k.get("orgid");
        }));
        Map<String, List<Map<String, Object>>> lastkey2GroupListMap = (Map)lastcolls.stream().collect(Collectors.groupingBy((k) -> {
            return k.get("orgid");
        }));
        Collection<Object[]> coll = new ArrayList();
        Map<Long, Object> hjtotalMap = new HashMap(16);
        Map<Long, Object> sntqhjtotalMap = new HashMap(16);
        Iterator orgIterator = key2GroupListMap.entrySet().iterator();

        while(orgIterator.hasNext()) {
            Entry<String, List<Map<String, Object>>> entry = (Entry)orgIterator.next();
            List<Map<String, Object>> sameOrgidList = (List)entry.getValue();
            List<Map<String, Object>> lastsameOrgidList = lastkey2GroupListMap.getOrDefault(entry.getKey(), new ArrayList(16));
            // Rows without a tax authority name are dropped here and appear in no group row or
            // total.
            Map<String, List<Map<String, Object>>> authorityMap = (Map)sameOrgidList.stream().filter((s) -> {
                return EmptyCheckUtils.isNotEmpty(s.get("authority"));
            }).collect(Collectors.groupingBy((k) -> {
                return k.get("authority");
            }));
            Map<String, List<Map<String, Object>>> lastauthorityMap = (Map)lastsameOrgidList.stream().filter((s) -> {
                return EmptyCheckUtils.isNotEmpty(s.get("authority"));
            }).collect(Collectors.groupingBy((k) -> {
                return k.get("authority");
            }));
            Iterator authorityIterator = authorityMap.entrySet().iterator();

            while(authorityIterator.hasNext()) {
                Entry<String, List<Map<String, Object>>> authorityEntry = (Entry)authorityIterator.next();
                String managareascol = "";
                String industrynamecol = "";
                String bizsegmentnamecol = "";

                Map map;
                // The loop update assigns the segment after each row, so all three descriptive
                // values end up taken from the last row of the authority group.
                for(Iterator rowIterator = ((List)authorityEntry.getValue()).iterator(); rowIterator.hasNext(); bizsegmentnamecol = (String)map.get("segment")) {
                    map = (Map)rowIterator.next();
                    managareascol = (String)map.get("managareas");
                    industrynamecol = (String)map.get("industryname");
                }

                List<Map<String, Object>> lastauthorityList = lastauthorityMap.getOrDefault(authorityEntry.getKey(), new ArrayList(16));
                Object[] resRowData = this.createTotalRow((List)authorityEntry.getValue(), authorityEntry.getKey(), cols, entry.getKey(), managareascol, industrynamecol, bizsegmentnamecol, taxtypeList, lastauthorityList, hjtotalMap, sntqhjtotalMap, "notAllHjTotal");
                ((ArrayList)coll).add(resRowData);
            }
        }

        ((ArrayList)coll).add(this.createTotalRow((List)null, (String)null, cols, (String)null, (String)null, (String)null, (String)null, taxtypeList, (List)null, hjtotalMap, sntqhjtotalMap, "allHjTotal"));
        RowMeta rowMeta = BizCommomUtil.createRowMeta(cols);
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        return Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});
    }

    /**
     * Adds one map per query row, holding the org name looked up from the org id, the tax office
     * name, the tax type id, and the amount bqje. bqje comes from bqybtse when periodtype is "2"
     * and from sjsj otherwise. A null or empty collection adds nothing.
     */
    private void setCollsData(List<Map<String, Object>> colls, DynamicObjectCollection collectionResults, String periodtype, Map<Long, List<DynamicObject>> taxinfos) {
        Map<String, Object> resRow = null;
        if (collectionResults != null && collectionResults.size() > 0) {
            Iterator resultIterator = collectionResults.iterator();

            while(resultIterator.hasNext()) {
                DynamicObject result = (DynamicObject)resultIterator.next();
                resRow = new HashMap(16);
                Long orgid = result.getLong("org");
                String taxofficename = result.getString("taxofficename");
                String orgname = TctsaUtils.getInfoByOrgIdFromErp(String.valueOf(orgid), new String[]{"number", "name", "uniformsocialcreditcode", "frepresentative", "registeredcapital", "establishmentdate", "bankaccount", "depositbank"}).get("name");
                resRow.put("orgid", orgname);
                resRow.put("authority", taxofficename);
                resRow.put("taxtype", result.getLong("taxtype"));
                resRow.put("bqje", "2".equals(periodtype) ? result.getBigDecimal("bqybtse") : result.getBigDecimal("sjsj"));
                List<DynamicObject> taxinfoList = (List)taxinfos.get(orgid);
                // Orgs missing from the tax-main lookup get no managareas, industryname or segment
                // keys, and those columns are then read as null.
                this.setManagareas(taxinfoList, resRow);
                colls.add(resRow);
            }
        }

    }

    /**
     * industryname defaults to the code name of the first tax-main record. A record whose group
     * number is regulated_areas sets managareas and overrides industryname, and one whose group
     * number is biz-segment001 sets the segment; later matching records overwrite earlier ones.
     */
    private void setManagareas(List<DynamicObject> taxinfoList, Map<String, Object> resRow) {
        if (taxinfoList != null && taxinfoList.size() > 0) {
            resRow.put("industryname", taxinfoList.get(0).getString("codename"));
            Iterator taxinfoIterator = taxinfoList.iterator();

            while(taxinfoIterator.hasNext()) {
                DynamicObject dynamicObject = (DynamicObject)taxinfoIterator.next();
                if ("regulated_areas".equalsIgnoreCase(dynamicObject.getString("number"))) {
                    resRow.put("managareas", dynamicObject.getString("name"));
                    resRow.put("industryname", dynamicObject.getString("codename"));
                }

                if ("biz-segment001".equalsIgnoreCase(dynamicObject.getString("number"))) {
                    resRow.put("segment", dynamicObject.getString("name"));
                }
            }
        }

    }

    /**
     * Builds one output row with every cell initialised to an empty string. For countType
     * notAllHjTotal it sums bqje per tax type for the current and prior-year group and adds these
     * sums into bqhjtotalMap and sntqhjtotalMap. For allHjTotal it only reads those two maps. Each
     * tax type fills three cells starting at its enum index: current amount, prior-year amount and
     * growth percent.
     */
    private Object[] createTotalRow(List<Map<String, Object>> tempMapList, String key, List<RowMetaMsgInfo> cols, String orgidname, String managareascol, String industrynamecol, String bizsegmentnamecol, List<Long> selectTaxtypeList, List<Map<String, Object>> lastauthorityList, Map<Long, Object> bqhjtotalMap, Map<Long, Object> sntqhjtotalMap, String countType) {
        Object[] row = new Object[cols.size()];

        for(int k = 0; k < cols.size(); ++k) {
            row[k] = "";
        }

        int size = cols.size();
        Map<Long, BigDecimal> taxtypeTemp = new HashMap(16);
        Map<Long, BigDecimal> lasttaxtypeTemp = new HashMap(16);
        Map<Long, List<Map<String, Object>>> taxtypeMap;
        Map.Entry<Long, List<Map<String, Object>>> taxtypeEntry;
        List<Map<String, Object>> taxtypeList;
        List<Map<String, Object>> lasttaxtypeList;
        if ("notAllHjTotal".equals(countType)) {
            // Groups the group rows by tax type id, so each tax type yields one rounded sum;
            // prior-year rows are grouped the same way and matched by id.
            taxtypeMap = (Map)tempMapList.stream().collect(Collectors.groupingBy((k1) -> {
                return (Long)k1.get("taxtype");
            }));
            Map<Long, List<Map<String, Object>>> lasttaxtypeMap = (Map)lastauthorityList.stream().collect(Collectors.groupingBy((k1) -> {
                return (Long)k1.get("taxtype");
            }));
            Iterator taxtypeEntryIterator = taxtypeMap.entrySet().iterator();

            while(taxtypeEntryIterator.hasNext()) {
                taxtypeEntry = (Entry)taxtypeEntryIterator.next();
                String hjbqtaxtypetotal = "0.0";
                String hjlasttaxtypetotal = "0.0";
                taxtypeList = (List)taxtypeEntry.getValue();
                lasttaxtypeList = lasttaxtypeMap.getOrDefault(taxtypeEntry.getKey(), new ArrayList(16));
                BigDecimal currentBqTotal = taxtypeList.stream().map((s) -> {
                    return (BigDecimal)s.get("bqje");
                }).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal lastcurrentBqTotal = lasttaxtypeList.stream().map((s) -> {
                    return (BigDecimal)s.get("bqje");
                }).reduce(BigDecimal.ZERO, BigDecimal::add);
                // setScale(2, 4) rounds half up to two decimals, so a sum of 10.005 is stored as
                // 10.01.
                taxtypeTemp.put(taxtypeEntry.getKey(), currentBqTotal.setScale(2, 4));
                lasttaxtypeTemp.put(taxtypeEntry.getKey(), lastcurrentBqTotal.setScale(2, 4));
                // These strings start at "0.0" on every iteration, so each one ends up holding
                // this group's sum for the current tax type only.
                hjbqtaxtypetotal = BigDecimalUtil.addObject(hjbqtaxtypetotal, currentBqTotal.setScale(2, 4)) + "";
                hjlasttaxtypetotal = BigDecimalUtil.addObject(hjlasttaxtypetotal, lastcurrentBqTotal.setScale(2, 4)) + "";
                // The first group for a tax type stores its string total; later groups add to the
                // stored value and round to two decimals, building the per-tax-type grand total.
                bqhjtotalMap.put(taxtypeEntry.getKey(), EmptyCheckUtils.isEmpty(bqhjtotalMap.get(taxtypeEntry.getKey())) ? hjbqtaxtypetotal : BigDecimalUtil.addObject(bqhjtotalMap.get(taxtypeEntry.getKey()), hjbqtaxtypetotal).setScale(2, 4));
                sntqhjtotalMap.put(taxtypeEntry.getKey(), EmptyCheckUtils.isEmpty(sntqhjtotalMap.get(taxtypeEntry.getKey())) ? hjlasttaxtypetotal : BigDecimalUtil.addObject(sntqhjtotalMap.get(taxtypeEntry.getKey()), hjlasttaxtypetotal).setScale(2, 4));
            }
        }

        String subtotal = "0.0";
        Iterator selectTaxtypeIterator = selectTaxtypeList.iterator();

        String currenttaxtypebq;
        int index;
        while(selectTaxtypeIterator.hasNext()) {
            Long taxtype = (Long)selectTaxtypeIterator.next();
            String lasttaxtypesub;
            if ("allHjTotal".equals(countType)) {
                index = TaxTypeReportIdEnum.getTaxIndexByType(taxtype);
                // An enum index of 0 means the tax type has no column in this layout, so it is
                // skipped; this also keeps it from overwriting the organization cell at index 0.
                if (index == 0) {
                    continue;
                }

                if (EmptyCheckUtils.isEmpty(bqhjtotalMap.get(taxtype))) {
                    currenttaxtypebq = "";
                    lasttaxtypesub = "";
                    row[index] = currenttaxtypebq;
                    if (EmptyCheckUtils.isEmpty(sntqhjtotalMap.get(taxtype))) {
                        row[index + 1] = lasttaxtypesub;
                    } else {
                        lasttaxtypesub = sntqhjtotalMap.get(taxtype) + "";
                        row[index + 1] = lasttaxtypesub.equals("0") ? "0.00" : lasttaxtypesub;
                    }

                    // The total row never gets a growth percentage; only its current and
                    // prior-year cells are filled.
                    row[index + 2] = "";
                } else {
                    currenttaxtypebq = bqhjtotalMap.get(taxtype) + "";
                    lasttaxtypesub = "";
                    row[index] = currenttaxtypebq;
                    if (EmptyCheckUtils.isEmpty(sntqhjtotalMap.get(taxtype))) {
                        row[index + 1] = lasttaxtypesub;
                    } else {
                        lasttaxtypesub = sntqhjtotalMap.get(taxtype) + "";
                        row[index + 1] = lasttaxtypesub.equals("0") ? "0.00" : lasttaxtypesub;
                    }

                    row[index + 2] = "";
                }
            } else {
                index = TaxTypeReportIdEnum.getTaxIndexByType(taxtype);
                if (index == 0) {
                    continue;
                }

                if (EmptyCheckUtils.isEmpty(taxtypeTemp.get(taxtype))) {
                    currenttaxtypebq = "";
                    lasttaxtypesub = "";
                    row[index] = currenttaxtypebq;
                    if (EmptyCheckUtils.isEmpty(lasttaxtypeTemp.get(taxtype))) {
                        row[index + 1] = lasttaxtypesub;
                    } else {
                        lasttaxtypesub = lasttaxtypeTemp.get(taxtype) + "";
                        row[index + 1] = lasttaxtypesub.equals("0") ? "0.00" : lasttaxtypesub;
                    }

                    row[index + 2] = "";
                } else {
                    currenttaxtypebq = taxtypeTemp.get(taxtype) + "";
                    lasttaxtypesub = "";
                    row[index] = currenttaxtypebq;
                    if (EmptyCheckUtils.isEmpty(lasttaxtypeTemp.get(taxtype))) {
                        row[index + 1] = lasttaxtypesub;
                    } else {
                        lasttaxtypesub = lasttaxtypeTemp.get(taxtype) + "";
                        row[index + 1] = lasttaxtypesub.equals("0") ? "0.00" : lasttaxtypesub;
                    }

                    // The percentage is left blank when either amount is empty or the prior-year
                    // amount is zero, which avoids dividing by zero.
                    if (!EmptyCheckUtils.isNotEmpty(currenttaxtypebq) || !EmptyCheckUtils.isNotEmpty(lasttaxtypesub) || BigDecimal.ZERO.compareTo(new BigDecimal(lasttaxtypesub)) == 0) {
                        row[index + 2] = "";
                    } else {
                        // Growth is (current - last) / last x 100, with intermediate scale 4 and a
                        // half-up result at two decimals. For example, current 120.00 and last
                        // 100.00 give 20.0000 / 100.00 = 0.2000, which becomes "20.00%".
                        row[index + 2] = BigDecimalUtil.divideObject(BigDecimalUtil.subtractObject(currenttaxtypebq, lasttaxtypesub, 4), lasttaxtypesub, 4).multiply(new BigDecimal(100)).setScale(2, 4) + "%";
                    }

                    // The subtotal adds only current amounts for tax types that have a column and
                    // data in this group; prior-year amounts are not included.
                    subtotal = BigDecimalUtil.addObject(subtotal, currenttaxtypebq) + "";
                }
            }
        }

        // The total row labels the first cell with the localized total text and blanks the
        // authority and descriptive cells. Group rows carry the organization name, authority,
        // subtotal and tax-main descriptions in the first two and last five cells.
        if ("allHjTotal".equals(countType)) {
            row[0] = ResManager.loadKDString("合计", "TaxAnalysisRptQueryPlugin_1", "taxc-tctsa-report", new Object[0]);
            row[1] = "";
            row[size - 5] = "";
            row[size - 4] = "";
            row[size - 3] = "";
            row[size - 2] = "";
            row[size - 1] = "1";
        } else {
            row[0] = orgidname;
            row[1] = key;
            row[size - 5] = subtotal;
            row[size - 4] = managareascol;
            row[size - 3] = industrynamecol;
            row[size - 2] = bizsegmentnamecol;
            row[size - 1] = "0";
        }

        return row;
    }
}
