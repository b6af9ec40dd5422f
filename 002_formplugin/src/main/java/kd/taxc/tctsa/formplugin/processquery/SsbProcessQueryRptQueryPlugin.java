/*
 * Builds the report for tax-declaration processing, one row for each organization and each
 * declaration period that is due. For each selected organization it works out the periods due as
 * of the filter date: stamp duty uses its own tax-configuration lookup, and other tax types use
 * RegisterAddressUtil. It then loads the existing declaration records in a date window around that
 * date. For stamp duty it also gathers "aqsb" rows linked to those records and pending "acsb"
 * source rows. fillRecordAndFilter matches each due period to a record or fills a placeholder,
 * groups the rows by the first dynamic column with a subtotal row after each group, and returns
 * them as an Algo DataSet.
 */
package kd.taxc.tctsa.formplugin.processquery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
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
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.constant.SsbProcessQueryConstant;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;
import kd.taxc.tctsa.common.entity.SbbProcessBean;
import kd.taxc.tctsa.common.enums.SsbColEnum;
import kd.taxc.tctsa.common.enums.SsbTotalGroupEnum;
import kd.taxc.tctsa.common.enums.TaxTypeComboEnum;
import kd.taxc.tctsa.common.enums.TaxTypeEndDateEnum;
import kd.taxc.tctsa.common.enums.TctsaTypeEnum;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.BizCommomUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.MetadataUtil;
import kd.taxc.tctsa.common.util.OrgUtils;
import kd.taxc.tctsa.common.util.RegisterAddressUtil;

/**
 * 申报处理情况查询插件
 */
public class SsbProcessQueryRptQueryPlugin extends AbstractReportListDataPlugin {

    /**
     * The obj argument is not used; the whole result comes from getFilter, which throws
     * KDBizException when the org, group or date filter item is missing.
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object obj) throws Throwable {
        return getFilter(reportQueryParam);
    }

    /**
     * 取过滤字段
     *
     * @param reportQueryParam 过滤条件实体
     * @return 数据集
     */
    private DataSet getFilter(ReportQueryParam reportQueryParam) {
        // 获取过滤条件
        FilterInfo filterInfo = reportQueryParam.getFilter();
        // An empty filter list stops the report at once with a localized message instead of
        // running any query.
        List<FilterItemInfo> filterItemInfos = filterInfo.getFilterItems();
        if (CollectionUtils.isEmpty(filterItemInfos)) {
            throw new KDBizException(ResManager.loadKDString("过滤条件不能为空", "SsbProcessQueryRptQueryPlugin_0", "taxc-tctsa-formplugin", new Object[0]));
        }
        // Items are matched by property name, ignoring case; if a name occurs twice, the later
        // item is the one kept.
        FilterItemInfo orgItemInfo = null;
        FilterItemInfo groupItemInfo = null;
        FilterItemInfo dateItemInfo = null;
        for (FilterItemInfo itemInfo : filterItemInfos) {
            if (itemInfo.getPropName().equalsIgnoreCase(SsbProcessQueryConstant.ORG)) {
                orgItemInfo = itemInfo;
            } else if (itemInfo.getPropName().equalsIgnoreCase("group")) {
                groupItemInfo = itemInfo;
            } else if (itemInfo.getPropName().equalsIgnoreCase(SsbProcessQueryConstant.DATE_FIELD)) {
                dateItemInfo = itemInfo;
            }
        }
        // All three items are required; if any is missing, control goes to the final else and
        // throws.
        if (null != orgItemInfo && null != groupItemInfo && null != dateItemInfo) {
            // 当前日期
            final Date nowDate = new Date();
            // 税种
            final String taxtype = ((DynamicObject) filterInfo.getValue(SsbProcessQueryConstant.TAX_TYPE)).getString("id");
            // 总表：申报期+申报类型过滤后的申报表数据集
            List<Long> needRecordOrgIds = new ArrayList<>(10);
            // anciRecordOrgIds holds every organization whose period lookup did not throw, even
            // when it found no due period. needRecordOrgIds holds only those with at least one due
            // period. The first list drives the acsb source query and the second drives the
            // declaration-record query.
            List<Long> anciRecordOrgIds = new ArrayList<>(10);
            List<Map<String, Object>> mapList = new ArrayList<>(10);
            // One period list per qualifying organization, kept in the same order as
            // needRecordOrgIds.
            List<List<Map<String, Object>>> mapListList = new ArrayList<>(10);
            for (Long orgid : (List<Long>) orgItemInfo.getValue()) {
                // Only KDBizException is caught, and it skips the organization entirely, so it
                // lands in neither list. For stamp duty this happens when decideTaxTypeIsEnable
                // finds no enabled tax record. Other exceptions propagate and end the report.
                try {
                    if (TctsaTypeEnum.TAX_YHS.getTaxType().equals(taxtype)) {
                        mapList = decideTaxTypeIsEnable(orgid, TctsaTypeEnum.TAX_YHS.getTaxPre(), dateItemInfo.getDate());
                    } else {
                        mapList = RegisterAddressUtil.findOrgApplyTypeTaxTypeEndDate(orgid, taxtype, dateItemInfo.getDate());
                    }
                } catch (KDBizException e) {
                    continue;
                }
                // 辅助符合条件组织
                anciRecordOrgIds.add(orgid);
                // An organization with no period due this month still counts as an auxiliary
                // organization but adds no expected rows.
                if (EmptyCheckUtils.isEmpty(mapList)) {
                    continue;
                }
                mapListList.add(mapList);
                // 符合条件组织
                needRecordOrgIds.add(orgid);
            }
            QFilter orgQFilter = new QFilter("org", "in", needRecordOrgIds);
            // The window starts on the first day of the year that holds the month before the
            // filter date. With a January filter date the window therefore reaches back to January
            // of the previous year, so annual and half-year periods of that year are covered. It
            // ends on the last day of the filter date's month.
            QFilter datesQFilter = new QFilter("skssqq", ">=", DateUtils.getFirstDateOfYear(DateUtils.addMonth(dateItemInfo.getDate(), -1)));
            QFilter dateeQFilter = new QFilter("skssqz", "<=", DateUtils.getLastDateOfMonth(dateItemInfo.getDate()));
            // The allowed record types come from TaxTypeEndDateEnum for this tax type code. The
            // result of getEnumByCode is used directly, so the code must map to an enum entry.
            QFilter typeFilter = new QFilter("type", "in", TaxTypeEndDateEnum.getEnumByCode(taxtype).getTypes());
            DynamicObjectCollection existRecords = QueryServiceHelper.query("tcvat_nsrxx",
                    "id,skssqq,skssqz,paystatus,org,type,declarestatus,taxlimit,billno",
                    new QFilter[]{orgQFilter, datesQFilter, dateeQFilter, typeFilter});
            // 暗补税源根数据
            List<SbbProcessBean> aqsbbProcessBeanList = new ArrayList<>(16);
            // 明补税源根数据
            List<SbbProcessBean> acsbbProcessBeanList = new ArrayList<>(16);
            // Only stamp duty fills the two bean lists; for other tax types both stay empty and
            // matching uses existRecords alone.
            if (TctsaTypeEnum.TAX_YHS.getTaxType().equals(taxtype)) {

                // 暗补
                for (DynamicObject d : existRecords) {
                    // One query is issued per existing record, selecting rows whose sbbid holds
                    // the record id as a string. Each hit becomes an aqsb bean that takes its
                    // start and end dates from the row and its type, org, id, billno and statuses
                    // from the parent record.
                    QFilter qfilter = new QFilter("sbbid", "=", String.valueOf(d.getLong("id")));
                    // The tax type is compared with the localized label text, so only rows whose
                    // taxtype field stores that same text are matched.
                    QFilter taxtypeFilter = new QFilter("taxtype", "=", ResManager.loadKDString("印花税", "SsbProcessQueryRptQueryPlugin_1", "taxc-tctsa-formplugin", new Object[0]));
                    DynamicObjectCollection dCollection = QueryServiceHelper.query("tcret_ccxws_zb_hb", MetadataUtil.getAllFieldString("tcret_ccxws_zb_hb"),
                            new QFilter[]{qfilter, taxtypeFilter});
                    if (null != dCollection && dCollection.size() > 0) {
                        dCollection.stream().forEach(v -> {
                            aqsbbProcessBeanList.add(new SbbProcessBean(v.getDate("startdate"), v.getDate("enddate")
                                    , d.getString("type"), d.getLong("org"), v.getString("taxtype")
                                    , d.getLong("id"), d.getString("billno"), d.getString("declarestatus"), d.getString("paystatus"), "aqsb"));
                        });
                    }
                }
                // 明补
                QFilter orgfilter = new QFilter("org", "in", anciRecordOrgIds);
                // Acsb source rows are selected when their period has started by now and their
                // sbbbillno still holds the localized "declaration not generated" text. Each
                // becomes a bean with fixed type "yhs", status "undeclare" and pay status "0".
                QFilter declaretypeFilter = new QFilter("declaretype", "=", "acsb");
                QFilter skssqqFilter = new QFilter("skssqq", "<=", nowDate);
                QFilter sbbbillnoFilter = new QFilter("sbbbillno", "=", ResManager.loadKDString("未生成申报表", "SsbProcessQueryRptQueryPlugin_2", "taxc-tctsa-formplugin", new Object[0]));
                DynamicObjectCollection acsbCollection = QueryServiceHelper.query("tcret_yhs_tax_source_info", MetadataUtil.getAllFieldString("tcret_yhs_tax_source_info"),
                        new QFilter[]{orgfilter, declaretypeFilter, skssqqFilter, sbbbillnoFilter});
                if (null != acsbCollection && acsbCollection.size() > 0) {
                    acsbCollection.stream().forEach(v -> {
                        acsbbProcessBeanList.add(new SbbProcessBean(v.getDate("skssqq"), v.getDate("skssqz")
                                , "yhs", v.getLong("org"), ""
                                , v.getLong("id"), v.getString("sbbbillno"), "undeclare", "0", "acsb"));
                    });
                }
            }


            /**
             * 防止出现一个组织同一个申报期出现两笔明补税源根数据
             */
            List<String> addedKeys = new ArrayList<>();
            // Duplicate acsb beans are dropped by a key built from org, start date and end date,
            // and the first bean seen for a key is kept. The key uses Date.toString, so two dates
            // match only when that text is equal.
            Iterator<SbbProcessBean> it = acsbbProcessBeanList.iterator();
            while (it.hasNext()) {
                SbbProcessBean bean = it.next();
                String combDate = bean.getOrg() + "-" + bean.getSkssqq() + "-" + bean.getSkssqz();
                if (addedKeys.contains(combDate)) {
                    it.remove();
                } else {
                    addedKeys.add(combDate);
                }
            }
            // 获取分组列
            if (null == groupItemInfo) {
                throw new KDBizException("paramter can not be null");
            } else {
                // The group filter value selects a SsbTotalGroupEnum entry; the field id of that
                // entry's first column seeds createDynamicCol. The first column returned becomes
                // the grouping column in fillRecordAndFilter.
                List<RowMetaMsgInfo> cols = SsbColEnum.createDynamicCol(SsbTotalGroupEnum.getEnumByCode(String.valueOf(groupItemInfo.getValue())).getFirstColEnum().getRowMetaMsgInfo().getFieldId());
                return fillRecordAndFilter(existRecords, mapListList, cols, aqsbbProcessBeanList, acsbbProcessBeanList, taxtype);
            }
        } else {
            throw new KDBizException("paramter can not be null");
        }
    }

    /**
     * 指定税种的指定组织的税期及截至日期
     *
     * @param orgid   组织id
     * @param taxtype 税种
     * @return List<Map<String, Object>>
     */
    private List<Map<String, Object>> decideTaxTypeIsEnable(Long orgid, String taxtype, Date date) {
        // The organization id is turned into a string and parsed back to a long. A null result
        // throws with the organization's name, and getFilter catches this and skips that
        // organization.
        DynamicObject taxmain = TaxcMainServiceHelper.getTaxcMainSingleEnable(Long.parseLong(String.valueOf(orgid)), taxtype, "1");
        if (taxmain == null) {
            String orgname = OrgUtils.getOrgNameById(String.valueOf(orgid));
            throw new KDBizException(String.format(ResManager.loadKDString("请在基础资料-税务组织管理-税务信息维护已开启印花税的税务组织【%s】信息", "SsbProcessQueryRptQueryPlugin_3", "taxc-tctsa-formplugin", new Object[0]), orgname));
        } else {
            TaxTypeComboEnum taxTypeComboEnum = TaxTypeComboEnum.getEnumByCode(taxtype);
            // The month before the filter date is the reference month. Its last day is both the
            // cutoff for modifydate and the date that an entry's effective range must cover.
            Date lastMonth = DateUtils.addMonth(date, -1);
            String formid = taxTypeComboEnum.getFormId();
            QFilter orgqFilter = new QFilter("org", "=", Long.parseLong(String.valueOf(orgid)));
            QFilter taxtypeqFilter = new QFilter("taxtype", "=", TaxTypeComboEnum.YHS.getCode());
            QFilter modfiydateqFilter = new QFilter("modifydate", "<=", DateUtils.getLastDateOfMonth(lastMonth));
            // The form id comes from TaxTypeComboEnum for the given code. The query returns one
            // row per entry line, with period, effectivedate and expirydate aliased for the
            // lookups below.
            DynamicObjectCollection taxtypeColls = QueryServiceHelper.query(formid, "id,modifydate,modifier,entryentity.taxrate,entryentity.period as period,entryentity.isverify,entryentity.hdrate,entryentity.effectivedate as effectivedate,entryentity.expirydate as expirydate",
                    new QFilter[]{orgqFilter, taxtypeqFilter, modfiydateqFilter});

            // getTaxVer keeps only the rows that share the latest modifydate, so older versions of
            // the configuration are ignored.
            List<DynamicObject> lastOneList = getTaxVer(taxtypeColls, DateUtils.getLastDateOfMonth(lastMonth));
            //  过滤出，查询日期在其生效日和失效日之间的 过滤只需要一次
            List<DynamicObject> matchList = new ArrayList<>(16);
            List<String> taxPeriodList = new ArrayList<>(16);
            if (null != lastOneList && lastOneList.size() > 0) {
                // Only entry lines whose effective date is on or before the reference month-end,
                // and whose expiry date is on or after it, remain.
                matchList = lastOneList.stream()
                        .filter(v -> (v.getDate("effectivedate").compareTo(DateUtils.getLastDateOfMonth(lastMonth)) <= 0)
                                && (v.getDate("expirydate").compareTo(DateUtils.getLastDateOfMonth(lastMonth)) >= 0))
                        .collect(Collectors.toList());

                // distinct keeps each period kind once, so two entry lines with the same period
                // produce one expected row.
                taxPeriodList = matchList.stream().map(v -> v.getString("period"))
                        .distinct().collect(Collectors.toList());
            }

            List<Map<String, Object>> mapList = new ArrayList<>(10);
            if (taxPeriodList != null && taxPeriodList.size() > 0) {
                taxPeriodList.forEach(v -> {
                    Map<String, Object> resMap = new HashMap<>(16);
                    resMap.put("orgid", orgid);
                    Date startdate = null;
                    Date enddate = null;
                    // The month of the filter date decides which period kinds are due. A monthly
                    // period is always due. Seasonal periods are due only when the month value is
                    // 1, 4, 7 or 10, half-year periods only at 1 or 7, and yearly periods only at
                    // 1.
                    int month = DateUtils.getMonthOfDate(date);
                    String taxlimit = "";
                    if ("month".equals(v)) {
                        // 月
                        startdate = DateUtils.getFirstDateOfMonth(lastMonth);
                        enddate = DateUtils.getLastDateOfMonth(lastMonth);
                        taxlimit = "month";
                    } else if ("season".equals(v)) {
                        // 季
                        if (month == 1 || month == 4 || month == 7 || month == 10) {
                            // Going back three months lands in the quarter just ended, so a filter
                            // date in April yields the January–March quarter.
                            startdate = DateUtils.getFirstDateOfSeason(DateUtils.addMonth(date, -3));
                            enddate = DateUtils.getDayFirst(DateUtils.getLastDateOfSeason(DateUtils.addMonth(date, -3)));
                            taxlimit = "season";
                        }

                    } else if ("halfyear".equals(v)) {
                        // 半年
                        if (month == 1 || month == 7) {
                            // Going back six months lands in the half-year just ended, so a filter
                            // date in July yields January–June.
                            startdate = DateUtils.getFirstDateOfHalfYear(DateUtils.addMonth(date, -6));
                            enddate = DateUtils.getLastDateOfHalfYear(DateUtils.addMonth(date, -6));
                            taxlimit = "halfyear";
                        }
                    } else if ("year".equals(v)) {
                        // 年
                        if (month == 1) {
                            // In January the previous calendar year is due.
                            startdate = DateUtils.getFirstDateOfYear(DateUtils.addYear(date, -1));
                            enddate = DateUtils.getLastDateOfYear(DateUtils.addYear(date, -1));
                            taxlimit = "year";
                        }
                    }
                    // An unknown period kind, or a kind not due this month, leaves the dates null;
                    // return exits only this lambda call, so other periods still get rows.
                    if (startdate == null || enddate == null) {
                        return;
                    }

                    resMap.put("startdate", startdate);
                    resMap.put("enddate", enddate);
                    resMap.put("taxlimit", taxlimit);
                    mapList.add(resMap);
                });
            }
            return mapList;
        }
    }

    /**
     * 数据填充已申报过滤
     *
     * @param existRecords       已存在申报表
     * @param mapListList        需要的申报表
     * @param cols               动态列
     * @param aqsbbProcessBeanList 暗补根数据
     * @param acsbbProcessBeanList 明补根数据
     * @param taxtype            税种
     * @return DataSet
     */
    private DataSet fillRecordAndFilter(DynamicObjectCollection existRecords, List<List<Map<String, Object>>> mapListList
            , List<RowMetaMsgInfo> cols, List<SbbProcessBean> aqsbbProcessBeanList, List<SbbProcessBean> acsbbProcessBeanList, String taxtype) {
        // colls gathers one map per output row, with keys that must match each column's queryFiled
        // so that createRow can read them.
        List<Map<String, Object>> colls = new ArrayList<>(10);
        RowMetaMsgInfo groupCol = cols.get(0);
        /**
         * 对比历史申报表中带类型维度的记录
         */
        Map<String, Object> resRow = null;
        Map<String, Object> acRow = null;
        // Every expected period yields exactly one row, either copied from a matching declaration
        // or filled in as a placeholder.
        for (List<Map<String, Object>> tempMapList : mapListList) {
            for (Map<String, Object> tempMap : tempMapList) {
                Long orgid = (Long) tempMap.get("orgid");
                Date startdate = (Date) tempMap.get("startdate");
                Date enddate = (Date) tempMap.get("enddate");
                String taxlimit = (String) tempMap.get("taxlimit");
                boolean isExist = false;
                // Stamp duty matches on aqsb beans by org and by formatted start and end date,
                // without comparing taxlimit. The loop does not break, so when several beans
                // match, the last one sets the row.
                if (TctsaTypeEnum.TAX_YHS.getTaxType().equals(taxtype)) {
                    //暗补申报表
                    if (null != aqsbbProcessBeanList && aqsbbProcessBeanList.size() > 0) {
                        for (SbbProcessBean sbbProcessBean : aqsbbProcessBeanList) {
                            Long compareorgid = sbbProcessBean.getOrg();
                            Date comparestartdate = sbbProcessBean.getSkssqq();
                            Date compareenddate = sbbProcessBean.getSkssqz();
                            if (orgid.equals(compareorgid) && DateUtils.format(startdate).equalsIgnoreCase(DateUtils.format(comparestartdate)) && DateUtils.format(enddate).equalsIgnoreCase(DateUtils.format(compareenddate))) {
                                isExist = true;
                                resRow = new HashMap<>(16);
                                resRow.put("orgid", orgid);
                                resRow.put("skssqq", comparestartdate);
                                resRow.put("skssqz", compareenddate);
                                resRow.put("type", sbbProcessBean.getType());
                                resRow.put("declarestatus", sbbProcessBean.getDeclarestatus());
                                resRow.put("paystatus", sbbProcessBean.getPaystatus());
                                resRow.put("id", sbbProcessBean.getId());
                                resRow.put("sbbno", sbbProcessBean.getBillno());
                            }
                        }
                    }
                    // With no match, the row is a placeholder: type "0", status "undeclare", pay
                    // status "0", id the string "-1" and an empty sbbno.
                    if (!isExist) {
                        resRow = new HashMap<>(16);
                        resRow.put("orgid", orgid);
                        resRow.put("skssqq", startdate);
                        resRow.put("skssqz", enddate);
                        resRow.put("type", "0");
                        resRow.put("declarestatus", "undeclare");
                        resRow.put("paystatus", "0");
                        resRow.put("id", "-1");
                        resRow.put("sbbno", "");
                    }
                } else {
                    // Other tax types match the declaration records on org, formatted start and
                    // end date, and also taxlimit, ignoring case. As above, the last matching
                    // record wins.
                    for (DynamicObject existTemp : existRecords) { // 精确到申报期
                        Long compareorgid = existTemp.getLong("org");
                        Date comparestartdate = existTemp.getDate("skssqq");
                        Date compareenddate = existTemp.getDate("skssqz");
                        String comparetaxlimit = existTemp.getString("taxlimit");
                        if (orgid.equals(compareorgid) && DateUtils.format(startdate).equalsIgnoreCase(DateUtils.format(comparestartdate)) && DateUtils.format(enddate).equalsIgnoreCase(DateUtils.format(compareenddate))
                                && taxlimit.equalsIgnoreCase(comparetaxlimit)) {
                            isExist = true;
                            resRow = new HashMap<>(16);
                            resRow.put("orgid", orgid);
                            resRow.put("skssqq", comparestartdate);
                            resRow.put("skssqz", compareenddate);
                            resRow.put("type", existTemp.get("type"));
                            resRow.put("declarestatus", existTemp.get("declarestatus"));
                            resRow.put("paystatus", existTemp.get("paystatus"));
                            resRow.put("id", existTemp.get("id"));
                            resRow.put("sbbno", existTemp.get("billno"));
                        }
                    }
                    if (!isExist) {
                        resRow = new HashMap<>(16);
                        resRow.put("orgid", orgid);
                        resRow.put("skssqq", startdate);
                        resRow.put("skssqz", enddate);
                        resRow.put("type", "0");
                        resRow.put("declarestatus", "undeclare");
                        resRow.put("paystatus", "0");
                        resRow.put("id", "-1");
                        resRow.put("sbbno", "");
                    }
                }
                colls.add(resRow);
            }
        }

        // Acsb beans are added as extra rows of their own, not matched against the expected
        // periods, and one row is added per bean left after the de-duplication.
        if (TctsaTypeEnum.TAX_YHS.getTaxType().equals(taxtype)) {
            /**
             *  对比历史申报表中不带类型维度的记录
             */
            if (null != acsbbProcessBeanList && acsbbProcessBeanList.size() > 0) {
                for (SbbProcessBean sbbProcessBean : acsbbProcessBeanList) {
                    Long compareorgid = sbbProcessBean.getOrg();
                    Date comparestartdate = sbbProcessBean.getSkssqq();
                    Date compareenddate = sbbProcessBean.getSkssqz();
                    acRow = new HashMap<>(16);
                    acRow.put("orgid", compareorgid);
                    acRow.put("skssqq", comparestartdate);
                    acRow.put("skssqz", compareenddate);
                    acRow.put("type", sbbProcessBean.getType());
                    acRow.put("declarestatus", sbbProcessBean.getDeclarestatus());
                    acRow.put("paystatus", sbbProcessBean.getPaystatus());
                    acRow.put("id", sbbProcessBean.getId());
                    acRow.put("sbbno", sbbProcessBean.getBillno());
                    colls.add(acRow);
                }
            }
        }
        // 按分组列分组，每组后追加小计行
        Map<String, List<Map<String, Object>>> key2GroupListMap = colls.stream().collect(Collectors.groupingBy(k -> String.valueOf(k.get(groupCol.getQueryFiled()))));
        Collection<Object[]> coll = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> entry : key2GroupListMap.entrySet()) {
            for (Map<String, Object> map : entry.getValue()) {
                Object[] resRowData = createRow(map, cols);
                coll.add(resRowData);
            }
            // The subtotal row follows its group's rows and is built from the group's first row
            // and the group size.
            Object[] resRowData = createTotalRow(entry.getValue().get(0), cols, entry.getValue().size());
            coll.add(resRowData);
        }
        // The row meta comes from the same cols list that createRow and createTotalRow follow, so
        // every Object[] lines up with its columns by position.
        RowMeta rowMeta = BizCommomUtil.createRowMeta(cols);
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        return Algo.create(getClass().getName() + "ssbprocessqueryrpt").createDataSet(new Input[]{inputs});
    }


    /**
     * 构建小计行
     */
    private Object[] createTotalRow(Map<String, Object> tempMap, List<RowMetaMsgInfo> cols, int totalSize) {
        // Example: a group of three rows gives a subtotal holding the group value in column 0, 3
        // in the period column, 0 in the id column and empty strings elsewhere.
        Object[] row = new Object[cols.size()];
        RowMetaMsgInfo firstCol = cols.get(0);
        row[0] = tempMap.get(firstCol.getQueryFiled());
        // 申报所属期列展示合计数量，ID列为0，其他皆为空
        for (int i = 1; i < cols.size(); i++) {
            // The period column holds the count, which is why createTotalRow receives totalSize.
            if (cols.get(i).getFieldId().equalsIgnoreCase(SsbColEnum.SQSSQ.getRowMetaMsgInfo().getFieldId())) {
                row[i] = totalSize;
            } else if (cols.get(i).getFieldId().equalsIgnoreCase(SsbColEnum.ID.getRowMetaMsgInfo().getFieldId())) {
                row[i] = 0;
            } else {
                row[i] = "";
            }
        }
        return row;
    }

    /**
     * 构建普通元素行
     */
    private Object[] createRow(Map<String, Object> tempMap, List<RowMetaMsgInfo> cols) {
        // Values are written in column order, so the array position always equals the column's
        // index in cols.
        Object[] row = new Object[cols.size()];
        int index = 0;
        for (RowMetaMsgInfo col : cols) {
            if (col.getFieldId().equalsIgnoreCase(SsbColEnum.SQSSQ.getRowMetaMsgInfo().getFieldId())) {
                String dbField = col.getQueryFiled();
                // The period column's queryFiled holds two comma-separated keys, the start date
                // and the end date. Both are formatted with YYYYMMDD_CHINESE and joined with '-'.
                String[] dbFields = dbField.split(",");
                row[index++] = DateUtils.format((Date) tempMap.get(dbFields[0]), DateUtils.YYYYMMDD_CHINESE) + '-' + DateUtils.format((Date) tempMap.get(dbFields[1]), DateUtils.YYYYMMDD_CHINESE);
            } else {
                // Any other column copies the map value under its queryFiled key, and a key that
                // is absent gives null.
                row[index++] = tempMap.get(col.getQueryFiled());
            }
        }
        return row;
    }

    /**
     * A null or empty input returns null, and decideTaxTypeIsEnable checks for that. Otherwise
     * rows are grouped by modifydate and sorted in ascending order, and the list under the last
     * date, the most recent one, is returned.
     */
    private static List<DynamicObject> getTaxVer(DynamicObjectCollection taxtypeColls, Date lastDateOfMonth) {
        if (null == taxtypeColls || 0 == taxtypeColls.size()) {
            return null;
        }
        Map.Entry<Date, List<DynamicObject>> lastone = null;
        Map<Date, List<DynamicObject>> collSortMap = new LinkedHashMap<>(16);
        List<DynamicObject> lastoneList = new ArrayList<>(16);
        Map<Date, List<DynamicObject>> collMap = taxtypeColls.stream().collect(Collectors.groupingBy(v -> v.getDate("modifydate")));
        collSortMap = sortMap(collMap);

        if (collMap.size() > 0) {
            Iterator<Map.Entry<Date, List<DynamicObject>>> iterator = collSortMap.entrySet().iterator();
            // The iterator is run to the end only to reach the last entry of the sorted map, which
            // is the newest modifydate.
            while (iterator.hasNext()) {
                lastone = iterator.next();
            }

            if (null != lastone) {
                lastoneList = lastone.getValue();
            }
        }
        return lastoneList;

    }

    /**
     * The entries are sorted by their Date keys in ascending order and copied into a
     * LinkedHashMap, which keeps that order for anyone iterating over it.
     */
    public static Map<Date, List<DynamicObject>> sortMap(Map<Date, List<DynamicObject>> map) {
        Set<Map.Entry<Date, List<DynamicObject>>> mapEntries = map.entrySet();
        // 把Map.entrySet转换成list，才能用Collections的sort方法
        List<Map.Entry<Date, List<DynamicObject>>> result = new LinkedList<>(mapEntries);
        Collections.sort(result, (d1, d2) -> d1.getKey().compareTo(d2.getKey()));
        //将sort后的key-value添加到LinkedHashMap.
        Map<Date, List<DynamicObject>> linkMap = new LinkedHashMap<>(16);
        for (Map.Entry<Date, List<DynamicObject>> newEntry : result) {
            linkMap.put(newEntry.getKey(), newEntry.getValue());
        }
        return linkMap;
    }
}
