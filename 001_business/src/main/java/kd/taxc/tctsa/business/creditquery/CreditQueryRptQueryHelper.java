/*
 * Builds the data set behind the tax credit-rating report from the filter panel's values.
 * getFilter turns the filter items into two QFilter arrays, one for the query year and one for the
 * compare year; collectDateSet runs them and getAllData shapes each record, or in downgrade mode
 * each org's pair of records, into a row laid out as FIELDS; getSumLines then appends one count
 * row per mapped level before the result is sorted. getCorrectFilterInfo clears yearfield when
 * yearfield1 holds the all-years text, and since getFilter skips null-valued items, calling it
 * first removes the year filter. Every row array feeds the shared static rowMeta, so positions
 * must follow FIELDS.
 */
package kd.taxc.tctsa.business.creditquery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.taxc.tctsa.common.enums.CreditLevelEnum;
import kd.taxc.tctsa.common.enums.RangeLevelEnum;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.StringUtil;

public class CreditQueryRptQueryHelper {

    /**
     * Column order of every row array built here: getAllData and getSumLine fill positions by
     * index, so adding or reordering a column means changing FIELDS, DATATYPES and each Object[]
     * literal together, keeping the two arrays the same length.
     */
    private static final String[] FIELDS = {"demoterange1", "creditlevel", "maincompany", "year", "ratingscore", "rangeyear", "rangelevel", "rangescore", "remark", "issumline", "levelmapp", "demotemapp"};
    private static final DataType[] DATATYPES = {DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType, DataType.StringType};
    /**
     * Built once and used by every CollectionInput in this class, including the empty and sum-line
     * data sets, so all of them carry the same columns for union.
     */
    private static RowMeta rowMeta = RowMetaFactory.createRowMeta(FIELDS, DATATYPES);


    /**
     * qFiltersList must hold the query-year filters at index 0 and the compare-year filters at
     * index 1, as getFilter returns them. isOneOrg carries the yearfield1 text; when it equals the
     * localized all-years string, no sum lines are added and rows sort by year, newest first.
     */
    public static DataSet collectDateSet(ReportQueryParam reportQueryParam, List<QFilter[]> qFiltersList, String rangeLevel, Boolean isDemote, String isOneOrg, Date queryYear, String className) {
        //查询年度内的数据
        DynamicObjectCollection queryCollection = TaxcMainServiceHelper.queryDiy(qFiltersList.get(0), TaxcMainServiceHelper.selectFields1);
        //非降档查询且无数据时 标记无数据并返回空数据集
        if (!isDemote) {
            if (null == queryCollection || queryCollection.size() == 0) {
                setReportQueryParam(reportQueryParam);
                return createEmptyDateSet(className);
            }
        }
        DynamicObjectCollection compareCollection = new DynamicObjectCollection();
        // Only downgrade mode reads the compare year; otherwise the empty collection lets
        // getAllData call size() on it without a null check.
        if (isDemote) {
            compareCollection = TaxcMainServiceHelper.queryDiy(qFiltersList.get(1), TaxcMainServiceHelper.selectFields1);
        }

        // 获取所有查询结果(根据降档标准进行处理)
        Collection<Object[]> result = getAllData(queryCollection, compareCollection, rangeLevel, isDemote, queryYear);

        // 创建数据集
        CollectionInput inputs = new CollectionInput(rowMeta, result);
        DataSet dataSet = Algo.create(className).createDataSet(new Input[]{inputs});


        // Sum lines are skipped when there are no rows or when all years are shown; they count
        // rows per demotemapp value in downgrade mode and per levelmapp value otherwise.
        if (null != result && result.size() != 0 && !ResManager.loadKDString("全部年度", "CreditQueryRptQueryHelper_0", "taxc-tctsa-business", new Object[0]).equals(isOneOrg)) {
            DataSet sumLine = getSumLines(dataSet, isDemote ? "demotemapp" : "levelmapp", isDemote, className);
            dataSet = dataSet.union(sumLine);
        }

        if (ResManager.loadKDString("全部年度", "CreditQueryRptQueryHelper_0", "taxc-tctsa-business", new Object[0]).equals(isOneOrg)) {
            return dataSet.orderBy(new String[]{"year desc", "issumline"});
        }
        // issumline is "0" on detail rows and "1" on sum lines, and a sum line carries its group's
        // value in both mapping columns, so sorting by the mapping column and then issumline puts
        // each count row just after its group: two detail rows with levelmapp B and a sum line B
        // order as detail, detail, sum.
        return dataSet.orderBy(new String[]{isDemote ? "demotemapp" : "levelmapp", "issumline"});
    }

    private static void setReportQueryParam(ReportQueryParam reportQueryParam) {
        Map<String, Object> isVisble = new HashMap<>();
        isVisble.put("isVisble", "0");//0:无数据
        reportQueryParam.setCustomParam(isVisble);
    }

    private static DataSet getSumLines(DataSet dateSet, String dimension, Boolean isDemote, String className) {
        // Iterates a copy sorted by the grouping column so equal values sit next to each other,
        // leaving dataSet itself for the union in collectDateSet.
        dateSet = dateSet.copy().orderBy(new String[]{dimension});
        Collection<Object[]> coll = new ArrayList<>();
        String currentdimension = null;
        int count = 0;
        // Counts runs of equal values: for sorted values A, A, B the first two rows raise count to
        // 2, B emits (A, 2) and resets count to 1, and the line after the loop emits (B, 1).
        // currentdimension starts null, which isSame treats as a match, so no empty group is
        // emitted first.
        for (Row row : dateSet) {
            if (isSame(currentdimension, row, isDemote)) {//同一维度 累计计数
                currentdimension = row.getString(dimension);
                count++;
            } else {
                coll.add(getSumLine(currentdimension, count, isDemote));
                count = 1;
                currentdimension = row.getString(dimension);
            }
        }
        // Flushes the last group. collectDateSet calls this only with a non-empty result, so count
        // is at least 1 here.
        coll.add(getSumLine(currentdimension, count, isDemote));
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        return Algo.create(className).createDataSet(new Input[]{inputs});
    }

    private static boolean isSame(String currentdimension, Row row, Boolean isDemote) {
        // Reads demotemapp or levelmapp by isDemote, the same column getSumLines was told to group
        // on, so the two choices must stay in step.
        return isDemote ? ((null == currentdimension) || row.getString("demotemapp").equals(currentdimension)) : ((null == currentdimension) || row.getString("levelmapp").equals(currentdimension));
    }

    private static Object[] getSumLine(String dimension, int total, Boolean isDemote) {
        // In downgrade mode the value goes into demoterange1 and the count into creditlevel;
        // otherwise creditlevel gets the level name from CreditLevelEnum and the count goes into
        // maincompany. Both mapping columns get the value, so the row sorts with its group
        // whichever column the final orderBy uses.
        return isDemote ? new Object[]{dimension, total, "", "", "", "", "", "", "", "1", dimension, dimension} : new Object[]{"", CreditLevelEnum.getTaxNameByType(dimension), total, "", "", "", "", "", "", "1", dimension, dimension};
    }

    public static FilterInfo getCorrectFilterInfo(FilterInfo filterInfo) {
        // When yearfield1 shows the all-years text, yearfield is cleared so getFilter, which skips
        // null-valued items, builds no year range for the query.
        if (ResManager.loadKDString("全部年度", "CreditQueryRptQueryHelper_0", "taxc-tctsa-business", new Object[0]).equals(filterInfo.getFilterItem("yearfield1").getValue())) {
            filterInfo.getFilterItem("yearfield").setValue(null);
        }
        return filterInfo;
    }

    /**
     * A data set with the report's columns but no rows, returned when the query year has no data
     * outside downgrade mode.
     */
    private static DataSet createEmptyDateSet(String className) {
        Collection<Object[]> coll = new ArrayList<>();
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        return Algo.create(className).createDataSet(new Input[]{inputs});
    }

    private static List<Object[]> getAllData(DynamicObjectCollection queryCollection, DynamicObjectCollection compareCollection, String rangeLevel, Boolean isDemote, Date queryYear) {
        List<Object[]> result = new ArrayList<>();
        // In downgrade mode the compare-year records are appended to queryCollection itself, so
        // the caller's collection is changed and the grouping below sees both years.
        if (queryCollection.size() == 0 && compareCollection.size() == 0) {
            return result;
        } else {
            if (isDemote) {
                queryCollection.addAll(compareCollection);
            }
        }
        // groupingBy keeps encounter order, so when an org has one record in each year, index 0 of
        // its list is the query-year record and index 1 the compare-year record; the downgrade
        // branch relies on this.
        Map<Long, List<DynamicObject>> queryGroups = (Map) queryCollection.stream().collect(Collectors.groupingBy((s) -> {
            return s.getLong("orgid");
        }));
        if (isDemote) {//降档标准
            Iterator<Map.Entry<Long, List<DynamicObject>>> it = queryGroups.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, List<DynamicObject>> entry = it.next();
                List<DynamicObject> dynamicObjects = entry.getValue();
                // groupingBy never makes an empty list, so this is the case of one record across
                // both years. Groups of more than two records, and pairs that fail
                // matchRangeLevel, add no row.
                if (dynamicObjects != null && dynamicObjects.size() <= 1) {
                    if (dynamicObjects.get(0) == null) {
                        continue;
                    }
                    // isQueryData is "1" when the record falls in the query year; then its level
                    // and score fill the current-year columns and the history year shows the year
                    // before queryYear, otherwise the record fills the history columns and the
                    // current-year ones show "—". The year column always shows queryYear's year,
                    // and demotemapp is "—".
                    String isQueryData = "0";
                    if (DateUtils.getYearOfDate(queryYear) == DateUtils.getYearOfDate(dynamicObjects.get(0).getDate("taxcreditrating.year"))) {
                        isQueryData = "1";
                    }
                    //降档范围 当年等级 组织 当年年份 当年得分 历史年份 历史等级 历史得分 备注 是否是汇总 数值化等级 降档数值化等级
                    result.add(new Object[]{"—", "1".equals(isQueryData) ? (StringUtil.isNotEmpty(dynamicObjects.get(0).getString("taxcreditrating.creditlevel")) ? dynamicObjects.get(0).getString("taxcreditrating.creditlevel") : "—") : "—", dynamicObjects.get(0).getString("orgid.name"),
                            DateUtils.getYearOfDate(queryYear), "1".equals(isQueryData) ? dynamicObjects.get(0).getString("taxcreditrating.ratingscore") != null ? dynamicObjects.get(0).getString("taxcreditrating.ratingscore") : "—" : "—",
                            "1".equals(isQueryData) ? Integer.valueOf(DateUtils.getYearOfDate(DateUtils.addYear(queryYear, -1))) : (dynamicObjects.get(0).getDate("taxcreditrating.year") != null ? Integer.valueOf(DateUtils.getYearOfDate(dynamicObjects.get(0).getDate("taxcreditrating.year"))) : null),
                            "1".equals(isQueryData) ? "—" : (StringUtil.isNotEmpty(dynamicObjects.get(0).getString("taxcreditrating.creditlevel")) ? dynamicObjects.get(0).getString("taxcreditrating.creditlevel") : "—"), "1".equals(isQueryData) ? "—" : ((dynamicObjects.get(0).getString("taxcreditrating.ratingscore") != null) ? dynamicObjects.get(0).getString("taxcreditrating.ratingscore") : "—"),
                            dynamicObjects.get(0).getString("taxcreditrating.remark"), "0", StringUtil.isEmpty(dynamicObjects.get(0).getString("taxcreditrating.creditlevel")) ? "6" : CreditLevelEnum.getTaxNameByType(dynamicObjects.get(0).getString("taxcreditrating.creditlevel")), "—"});
                } else if (dynamicObjects != null && dynamicObjects.size() == 2 && matchRangeLevel(dynamicObjects.get(0).getString("taxcreditrating.creditlevel"), rangeLevel, dynamicObjects.get(1))) {//存在降档数据 参数：等级1 降档标准 等级2
                    // getRangeLevel returns a string of the form levels|showlevels, each part
                    // comma-separated and matched by position: with A,B|x,y and a compare-year
                    // level B, the loop below stops at index 1 and showLevel becomes y.
                    String needCreditlevel = getRangeLevel(dynamicObjects.get(0).getString("taxcreditrating.creditlevel"), rangeLevel);
                    if (StringUtil.isNotEmpty(needCreditlevel)) {
                        String[] levels = needCreditlevel.split("\\|");
                        String creditlevels = levels[0];
                        String[] creditlevelArray = creditlevels.split(",");
                        String showlevels = levels[1];
                        String[] showlevelArray = showlevels.split(",");
                        int i = 0;
                        String showLevel = "";
                        // A compare-year level that is empty or absent from the list leaves
                        // showLevel empty, and the row then shows "—".
                        for (String creditLevel : creditlevelArray) {
                            if (creditLevel.equals(dynamicObjects.get(1).getString("taxcreditrating.creditlevel"))) {
                                showLevel = showlevelArray[i];
                                break;
                            }
                            i++;
                        }
                        // The query-year record fills the current columns and the compare-year
                        // record the history ones; showLevel fills both demoterange1 and
                        // demotemapp, and levelmapp comes from the compare-year level.
                        result.add(new Object[]{
                                //等级数值化
                                StringUtil.isNotEmpty(showLevel) ? showLevel : "—",
                                //存在年度的 若等级有值则显示
                                StringUtil.isNotEmpty(dynamicObjects.get(0).getString("taxcreditrating.creditlevel")) ? dynamicObjects.get(0).getString("taxcreditrating.creditlevel") : "—",
                                //组织
                                dynamicObjects.get(0).getString("orgid.name"),
                                //当年年份
                                dynamicObjects.get(0).getDate("taxcreditrating.year") != null ? DateUtils.getYearOfDate(dynamicObjects.get(0).getDate("taxcreditrating.year")) : null,
                                //得分
                                dynamicObjects.get(0).getString("taxcreditrating.ratingscore") != null ? dynamicObjects.get(0).getString("taxcreditrating.ratingscore") : "—",
                                //历史年份
                                dynamicObjects.get(1).getDate("taxcreditrating.year") != null ? DateUtils.getYearOfDate(dynamicObjects.get(1).getDate("taxcreditrating.year")) : null,
                                //历史年份信用等级
                                StringUtil.isNotEmpty(dynamicObjects.get(1).getString("taxcreditrating.creditlevel")) ? dynamicObjects.get(1).getString("taxcreditrating.creditlevel") : "—",
                                //历史年份评定分数
                                dynamicObjects.get(1).getString("taxcreditrating.ratingscore") != null ? dynamicObjects.get(1).getString("taxcreditrating.ratingscore") : "—",
                                dynamicObjects.get(1).getString("taxcreditrating.remark"),
                                "0",
                                //历史等级数值化
                                StringUtil.isEmpty(dynamicObjects.get(1).getString("taxcreditrating.creditlevel")) ? "6" : CreditLevelEnum.getTaxNameByType(dynamicObjects.get(1).getString("taxcreditrating.creditlevel")),
                                StringUtil.isNotEmpty(showLevel) ? showLevel : "—"});
                    }
                }
            }
        } else {//非降档
            for (DynamicObject obj : queryCollection) {
                // A record is dropped only when year, level, score and remark are all empty; any
                // one of them present keeps it. The history columns and demotemapp stay empty
                // strings, and an empty level becomes "6" in levelmapp, otherwise the
                // CreditLevelEnum name.
                if (!(obj.getDate("taxcreditrating.year") == null && StringUtil.isEmpty(obj.getString("taxcreditrating.creditlevel")) && StringUtil.isEmpty(obj.getString("taxcreditrating.ratingscore")) && StringUtil.isEmpty(obj.getString("taxcreditrating.remark")))) {
                    result.add(new Object[]{
                            "",
                            StringUtil.isNotEmpty(obj.getString("taxcreditrating.creditlevel")) ? obj.getString("taxcreditrating.creditlevel") : "—",
                            obj.getString("orgid.name"),
                            obj.getDate("taxcreditrating.year") != null ? DateUtils.getYearOfDate(obj.getDate("taxcreditrating.year")) : null,
                            obj.getString("taxcreditrating.ratingscore"), "", "", "",
                            obj.getString("taxcreditrating.remark"), "0",
                            StringUtil.isEmpty(obj.getString("taxcreditrating.creditlevel")) ? "6" : CreditLevelEnum.getTaxNameByType(obj.getString("taxcreditrating.creditlevel")),
                            ""});
                }
            }
        }
        return result;
    }

    /**
     * creditlevel is the query-year level and dynamicObject the compare-year record; an empty
     * result from RangeLevelEnum never matches.
     */
    private static boolean matchRangeLevel(String creditlevel, String rangeLevel, DynamicObject dynamicObject) {
        //存在降档数据 参数：等级1 降档标准 等级2
        String needCreditlevel = getRangeLevel(creditlevel, rangeLevel);
        if (StringUtil.isNotEmpty(needCreditlevel)) {
            String[] levels = needCreditlevel.split("\\|");
            String creditlevels = levels[0];
            //本年无等级时 历史等级须存在且在降档范围内；本年有等级时 历史无等级或在降档范围内即匹配
            if (StringUtil.isEmpty(creditlevel)) {
                // contains tests for a substring of the comma-joined list before the "|", not for
                // a whole list item.
                if (StringUtil.isNotEmpty(dynamicObject.getString("taxcreditrating.creditlevel")) && creditlevels.contains(dynamicObject.getString("taxcreditrating.creditlevel"))) {
                    return true;
                }
            } else {
                if (StringUtil.isEmpty(dynamicObject.getString("taxcreditrating.creditlevel")) || creditlevels.contains(dynamicObject.getString("taxcreditrating.creditlevel"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取当前匹配的信用等级
     **/
    private static String getRangeLevel(String creditlevel, String rangeLevel) {
        //获取 目标等级
        return RangeLevelEnum.getlevelsByRangeLevel(creditlevel, rangeLevel);
    }

    /**
     * Index 0 of the result always holds the query-year filters and index 1 the compare-year
     * filters, which stay an empty array unless demotequery is on. Items with a null value are
     * skipped, so a cleared yearfield adds no year range.
     */
    public static List<QFilter[]> getFilter(FilterInfo filterInfo) {
        List<FilterItemInfo> list = filterInfo.getFilterItems();
        List<QFilter[]> qFiltersList = new ArrayList<>(); //以列表的方式返回两个过滤参数，第一个为查询年度的过滤条件，第二个为对比年度的过滤条件
        Boolean isDEMOTEQUERY = false;
        List<QFilter> queryYearFilters = new ArrayList<>();
        List<QFilter> compareYearFilters = new ArrayList<>();
        // The demotequery item must exist and hold a Boolean, as its value is unboxed here.
        if ((Boolean) filterInfo.getFilterItem("demotequery").getValue()) {
            isDEMOTEQUERY = true;
        }
        if (isDEMOTEQUERY) {
            for (FilterItemInfo filter : list) {
                if (null == filter || null == filter.getValue()) {
                    continue;
                }
                QFilter qFilter = getFilterByName(filter, "yearfield");
                if (null != qFilter) {
                    queryYearFilters.add(qFilter);
                }
                // getFilterByName builds org and creditlevel1 filters whatever the target, so in
                // downgrade mode both lists get the same org and level conditions and differ only
                // in their year range.
                QFilter compareYearFilter = getFilterByName(filter, "compareyear");
                if (null != compareYearFilter) {
                    compareYearFilters.add(compareYearFilter);
                }
            }
        } else {
            for (FilterItemInfo filter : list) {
                if (null == filter || null == filter.getValue()) {
                    continue;
                }
                QFilter qFilter = getFilterByName(filter, "yearfield");
                if (null != qFilter) {
                    queryYearFilters.add(qFilter);
                }
            }
        }
        qFiltersList.add(queryYearFilters.toArray(new QFilter[queryYearFilters.size()]));
        qFiltersList.add(compareYearFilters.toArray(new QFilter[compareYearFilters.size()]));
        return qFiltersList;
    }

    /**
     * changeDimension selects which year item, yearfield or compareyear, becomes a range; the
     * other year item and any property not listed return null.
     */
    private static QFilter getFilterByName(FilterItemInfo filterItemInfo, String changeDimension) {
        QFilter qFilter = null;
        String name = filterItemInfo.getPropName();
        switch (name) {
            case "orgs":
                Object value = filterItemInfo.getValue();
                if (value instanceof DynamicObjectCollection) {
                    // Grouping by id leaves each org id once in the in-list. A List value is used
                    // as given, and only when non-empty.
                    Map<Long, List<DynamicObject>> groups = (Map) ((DynamicObjectCollection) value).stream().collect(Collectors.groupingBy((s) -> {
                        return s.getLong("id");
                    }));
                    qFilter = new QFilter("orgid", "in", groups.keySet());
                } else if (value instanceof List && ((List) value).size() != 0) {
                    qFilter = new QFilter("orgid", "in", ((List) value).toArray());
                }
                break;
            case "yearfield":
            case "compareyear":
                if (name.equals(changeDimension)) {
                    // A date anywhere in the chosen year becomes an inclusive range from that
                    // year's first date to its last.
                    qFilter = new QFilter("taxcreditrating.year", ">=", DateUtils.getFirstDateOfYear((Date) filterItemInfo.getValue()));
                    qFilter.and(new QFilter("taxcreditrating.year", "<=", DateUtils.getLastDateOfYear((Date) filterItemInfo.getValue())));
                }
                break;
            case "creditlevel1":
                // creditlevel1 holds a comma-separated string of levels, each becoming one value
                // of the in-list.
                String[] creditleveltypes = filterItemInfo.getString().split(",");
                qFilter = new QFilter("taxcreditrating.creditlevel", "in", Arrays.asList(creditleveltypes));
                break;
            default:
                return null;
        }
        return qFilter;
    }

}
