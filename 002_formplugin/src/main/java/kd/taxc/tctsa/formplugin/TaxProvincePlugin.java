/*
 * Draws a province-level tax map. When the form's data is created, it reads a period and tax types
 * from the parent view and queries statistic records for taxpayer organisations. It resolves each
 * organisation's registered address up to a province and sums the records' bqybtse per province.
 * It then scales the sums to ten-thousands and pushes them, coloured by band, to a custom control.
 * The page cache entry "provincepkidscache" links the two phases: getTotalAmount stores each
 * province's record ids there, and customEvent reads them back to open a detail report for the
 * clicked province.
 */
package kd.taxc.tctsa.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.address.AddressUtils;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.RegisterAddressUtil;

/**
 * 地图插件
 *
 */
public class TaxProvincePlugin extends AbstractFormPlugin {

    private static Log logger = LogFactory.getLog(TaxProvincePlugin.class);
    /**
     * Key of the custom control that receives the map data assembled in bind.
     */
    private static String CUSTOM_CONTROL = "customcontrolap";
    /**
     * How many of the highest-valued provinces bind collects into the topData list.
     */
    private static int TOP = 5;
    /**
     * Only the array's length is read, in bind.
     */
    private static String[] colors = {"rgb(67,67,67)", "rgb(107,107,107)", "rgb(174,174,174)", "rgb(228,228,228)"};

    /**
     * Colour bands keyed by colour, applied to values already divided by 10000: at least 100, from
     * 50 up to 100, from 10 up to 50, and below 10. The ranges do not overlap and together cover
     * every value, so HashMap iteration order cannot change the result. For example, 75 falls in
     * #096DD9 and -3 in #91D5FF.
     */
    private static final Map<String, Map<String, BigDecimal>> levels = new HashMap<String, Map<String, BigDecimal>>() {
        {
            this.put("#003A8C", new HashMap<String, BigDecimal>() {{
                this.put("min", new BigDecimal("100"));
            }});
            this.put("#096DD9", new HashMap<String, BigDecimal>() {{
                this.put("max", new BigDecimal("100"));
                this.put("min", new BigDecimal("50"));

            }});
            this.put("#40A9FF", new HashMap<String, BigDecimal>() {{
                this.put("max", new BigDecimal("50"));
                this.put("min", new BigDecimal("10"));
            }});
            this.put("#91D5FF", new HashMap<String, BigDecimal>() {{
                this.put("max", new BigDecimal("10"));
            }});
        }
    };


    /**
     * Builds one entry per PROVINCE_LIST key and sorts them by value, highest first. It serialises
     * each entry with its band colour into a JSON array, parses that back into a List, and hands
     * it to the custom control together with the top entries and the box style.
     */
    private void bind(Map<String, BigDecimal> valMap) {
        List<Map<String, String>> valList = new ArrayList<>(PROVINCE_LIST.size());
        for (String provinceName : PROVINCE_LIST.keySet()) {
            // Provinces with no amount still get a region, valued 0.
            BigDecimal val = valMap.getOrDefault(provinceName, BigDecimal.ZERO);
            Map<String, String> map = new HashMap<>();
            map.put("name", provinceName);
            // Values are kept as strings here and parsed back to BigDecimal by the comparator and
            // at colour selection.
            map.put("value", String.valueOf(val));
            valList.add(map);
        }

        // 根据value进行排序
        Collections.sort(valList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                BigDecimal b1 = new BigDecimal(o1.get("value"));
                BigDecimal b2 = new BigDecimal(o2.get("value"));
                // Arguments are reversed (b2 against b1), so the list is ordered from largest to
                // smallest value.
                return b2.compareTo(b1);
            }
        });

        int group = valList.size() / colors.length;

        if (group == 0) {
            group = 1;
        }
        StringBuilder sbData = new StringBuilder();
        StringBuilder topData = new StringBuilder();

        topData.append('[');
        sbData.append('[');
        int index = 0;
        List<Map<String, String>> topList = new ArrayList<>();
        for (Map<String, String> map : valList) {
            // sbData starts as "[" (length 1), and every appended object is far longer than 10
            // characters, so this adds a comma before each element except the first.
            if (sbData.length() > 10) {
                sbData.append(',');
            }

            BigDecimal value = BigDecimalUtil.toBigDecimal(map.get("value"));
            // Walks the bands until one contains the value; the break leaves that band's key in
            // color.
            Iterator<Map.Entry<String, Map<String, BigDecimal>>> iterator = levels.entrySet().iterator();
            String color = "";
            while (iterator.hasNext()) {
                Map.Entry<String, Map<String, BigDecimal>> entry = iterator.next();
                color = entry.getKey();
                Map<String, BigDecimal> val = entry.getValue();
                BigDecimal min = val.get("min");
                BigDecimal max = val.get("max");

                // A band with only min is open upward (>= min), only max is open downward (< max),
                // and both is half-open [min, max).
                if ((max == null && value.compareTo(min) >= 0)
                        || (max != null && min != null && value.compareTo(min) >= 0 && value.compareTo(max) < 0)
                        || (min == null && value.compareTo(max) < 0)
                ) {
                    break;
                }
            }

            // Produces objects like
            // {"name":"X","value":12.50,"itemStyle":{"normal":{"areaColor":"#40A9FF"}}}, with the
            // value written unquoted as a number.
            sbData.append("{\"name\":\"").append(map.get("name")).append("\",");
            sbData.append("\"value\":").append(map.get("value")).append(',');
            sbData.append("\"itemStyle\":{\"normal\":{\"areaColor\":\"").append(color).append("\"}}");
            sbData.append('}');
            // Because valList is sorted descending, the first TOP entries are the largest.
            // Inserting each at index 0 reverses them, so topList ends up with the fifth largest
            // first and the largest last.
            if (TOP > index) {
                topList.add(0, map);
            }
            index++;
        }
        sbData.append(']');
        topData.append(']');

        // Parses the hand-built JSON back into a List so the control receives structured data
        // rather than a string.
        List dstObject = (List<?>) SerializationUtils.fromJsonString(sbData.toString(), List.class);
        CustomControl control = (CustomControl) this.getControl(CUSTOM_CONTROL);
        Map<String, Object> map = new HashMap<>(16);
        Map<String, String> pageData = new HashMap<>();
        // Inline CSS for the map container, passed through to the control as pagedata.
        pageData.put("mapBoxStyle", "width: calc(100% - 240px);" +
                "height: 500px;" +
                "background-color: #ffffff;" +
                "margin: 0px auto 0 auto;");
        map.put("pagedata", pageData);
        map.put("data", dstObject);
        map.put("topData", topList);
        // Sends data, topData and pagedata to the front-end control in a single call.
        control.setData(map);
    }

    /**
     * Runs when the form's data is created; it requires a parent view whose model has startdate,
     * enddate and taxtype.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Date startdate = DateUtils.getFirstDateOfMonth((Date) this.getView().getParentView().getModel().getValue("startdate"));
        Date enddate = DateUtils.getLastDateOfMonth2((Date) this.getView().getParentView().getModel().getValue("enddate"));
        DynamicObjectCollection typeidCollection = (DynamicObjectCollection) this.getView().getParentView().getModel().getValue("taxtype");
		// taxtype is a multi-select collection; each row's fbasedataid id is taken, and duplicates
		// are removed.
		List<Long> finalTypeList = typeidCollection.stream().map((v -> v.getDynamicObject("fbasedataid").getLong("id"))).distinct().collect(Collectors.toList());

        // An empty selection means no filtering by the user, so every tax type id from
        // TctsaSysTaxTypeEnum is used instead.
        if (finalTypeList.size() == 0) {
            finalTypeList = TctsaSysTaxTypeEnum.getTypeIdList();
        }
        // 查询数据
        Map<String, BigDecimal> valMap = loadData(startdate, enddate, finalTypeList);

        // 绑定页面
        bind(valMap);
    }

    /**
     * Gathers taxpayer organisation ids and their taxmain records, then computes the per-province
     * totals. It writes the national total into label labelap2. The returned map also carries a
     * "taxTotal" key, which bind never draws because it only iterates PROVINCE_LIST keys.
     */
    private Map<String, BigDecimal> calculateProvinceData(Date startdate, Date enddate, List<Long> finalTypeList) {
        List<Long> orgList = TaxcMainServiceHelper.queryTaxcMainOrgIdsByTaxpayer();// 需要注意的是有的组织没有主组织这个信息，这里需要筛选出来。
        List<DynamicObject> taxmainCollection = TaxcMainServiceHelper.getTaxcMain(orgList, null);
        // Duplicates are removed before the ids feed the "in" filter; the taxmain lookup above
        // received the list as it was returned.
        orgList = orgList.stream().distinct().collect(Collectors.toList());
        Map<String, BigDecimal> totalMap = getTotalAmount(orgList, startdate, enddate, taxmainCollection, finalTypeList);
        BigDecimal taxTotal = totalMap.get("taxTotal");
        Label taxTotalLabel = (Label) this.getControl("labelap2");
        // Shows the already scaled national total, for example 123.46 for a raw sum of 1234567.
        taxTotalLabel.setText(String.valueOf(taxTotal));
        return totalMap;
    }

    /**
     * Queries tctb_tjsjb records for the organisations and period and groups them by org. For each
     * org it resolves a province name from the first taxmain's registered address and adds the
     * org's bqybtse sum to every PROVINCE_LIST key that the name contains. It finally scales all
     * sums by 1/10000 to 2 decimals.
     */
    private Map<String, BigDecimal> getTotalAmount(List<Long> orgIds, Date startdate, Date enddate, List<DynamicObject> taxmainCollection, List<Long> finalTypeList) {
        Map<String, BigDecimal> totalMap = new HashMap<>(40);
        BigDecimal taxTotal = BigDecimal.ZERO;
        BigDecimal allTaxTotal = BigDecimal.ZERO;
        if (taxmainCollection == null) {
            // With no taxmain records, the map returned has no province keys; bind then shows
            // every province as 0.
            return totalMap;
        }
        // Indexes taxmain records by their organisation id; only the first record per org is used
        // below.
        Map<Long, List<DynamicObject>> taxmainGroup = taxmainCollection.stream().collect(Collectors.groupingBy(s -> s.getLong("orgid.id")));
        QFilter orgQFilter = new QFilter("org", "in", orgIds);
        // Keeps only records whose tax period starts on or after startdate and ends on or before
        // enddate, so records spanning a boundary are excluded.
        orgQFilter.and(new QFilter("skssqq", ">=", startdate));
        orgQFilter.and(new QFilter("skssqz", "<=", enddate));
        orgQFilter.and(new QFilter("taxtype", "in", finalTypeList));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctb_tjsjb", "id,type,declarestatus,bqybtse,org,jmse", new QFilter[]{orgQFilter});
        // Only organisations that actually have records in the period are visited in the loop
        // below.
        Map<Long, List<DynamicObject>> groups = dynamicObjects.stream().collect(Collectors.groupingBy(s -> s.getLong("org")));
        Map<String, BigDecimal> valMap = new HashMap<>();//key是各个省份，value为组织总金额，
        // Maps each province key to the ids of its contributing records; it is cached for the
        // drill-down in customEvent.
        Map<String, List<Long>> provincepkids = new HashMap<>(64);
        logger.info("统计的组织id为: " + groups.keySet());
        for (Long orgId : groups.keySet()) {
            List<DynamicObject> taxmains = taxmainGroup.get(orgId);
            DynamicObject taxmain = taxmains == null || taxmains.isEmpty() ? null : taxmains.get(0);
            if (taxmain == null) {
                logger.info("taxmain组织id为: " + orgId + ", 没有组织taxmain");
                continue;
            }
            //	ADMINDIVISION
            DynamicObject registerAddress = RegisterAddressUtil.getAdmindivision(taxmain.getLong("registeraddress"));
            if (registerAddress == null) {
                logger.info("taxmain组织id为: " + orgId + ", 没有组织registerAddress");
                continue;
            }
            // The address is walked upward to its province by level. At level 1 the division is
            // the province, and at level 2 its parent is. At level 3 the parent is looked up and
            // its parent taken. Above 3, three steps are made: parent, the parent's parent, then
            // that one's parent.
            long level = registerAddress.getLong("level");
            logger.info("taxmain组织id为: " + orgId + ", level:" + level + ",basedatafield:" + registerAddress.getLong("basedatafield"));
            // Stays 0 when the level is below 1 or a parent lookup returns null; the name lookup
            // is then made with id 0.
            long provinceid = 0;
            long cityid = -1;
            String provinceName = null;
            if (level == 1) {
                provinceid = registerAddress.getLong("id");
                logger.info("level1taxmain组织id为: " + orgId + ", level:" + level + ",basedatafield:" + registerAddress.getLong("basedatafield") + ",provinceid:" + provinceid);
            } else if (level == 2) {
                cityid = registerAddress.getLong("id");
                provinceid = registerAddress.getLong("parent");
                logger.info("level2taxmain组织id为: " + orgId + ", level:" + level + ",basedatafield:" + registerAddress.getLong("basedatafield") + ",provinceid:" + provinceid);
            } else if (level == 3) {
                cityid = registerAddress.getLong("parent"); //区级
                DynamicObject city = RegisterAddressUtil.getAdmindivision(cityid);
                if (city != null) {
                    provinceid = city.getLong("parent");
                }
                logger.info("level3taxmain组织id为: " + orgId + ", level:" + level + ",basedatafield:" + registerAddress.getLong("basedatafield") + ",provinceid:" + provinceid);
            } else if (level > 3) {
                long streetid = registerAddress.getLong("parent"); //街道
                // Unlike the other levels, this branch looks divisions up through AddressUtils
                // rather than RegisterAddressUtil.
                DynamicObject area = AddressUtils.getAdmindivision(streetid);//区
                if (area != null) {
                    cityid = area.getLong("parent");
                    DynamicObject city = AddressUtils.getAdmindivision(cityid);
                    if (city != null) {
                        provinceid = city.getLong("parent");
                    }
                }
                logger.info("leveldyu3taxmain组织id为: " + orgId + ", level:" + level + ",basedatafield:" + registerAddress.getLong("basedatafield") + ",provinceid:" + provinceid);
            }
            logger.info("taxmain组织id为: " + orgId + ", provinceid为: " + provinceid);
            DynamicObject fullNameDynamicObject = RegisterAddressUtil.getAdmindivisionFullName(provinceid);
            logger.info("taxmain组织id为: " + orgId + ", fullNameDynamicObject: " + fullNameDynamicObject);
            if (fullNameDynamicObject != null) {
                provinceName = fullNameDynamicObject.getString("fullname");
                // Only text before the first underscore is kept, so "X_Y" becomes "X". A name
                // starting with '_' has index 0 and is left whole.
                if (provinceName.indexOf('_') > 0) {
                    provinceName = provinceName.substring(0, provinceName.indexOf('_')).trim();
                }
            }
            // Organisations whose province cannot be named are logged and left out of both the
            // province sums and the national total.
            if (provinceName == null) {
                logger.info("taxmain组织id为: " + orgId + ", 没有组织provinceName");
                continue;
            }
            // 根据每个组织合计计算出各个省的合计，然后把每个省份的总金额计算出来
            taxTotal = groups.getOrDefault(orgId, new ArrayList<>()).stream()
                    .map((s -> s.getBigDecimal("bqybtse")))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // The same record group is read again to collect its ids for the drill-down cache.
            List<Long> pkids = groups.getOrDefault(orgId, new ArrayList<>()).stream()
                    .map((s -> s.getLong("id")))
                    .collect(Collectors.toList());
            logger.info(orgId + "shengname: " + provinceName);
            // 统计每个省的总金额
            for (String province : PROVINCE_LIST.keySet()) {
                // Matching is by containment, so a full name such as "广东省" matches the key "广东".
                // Every key found in the name receives the org's total and ids.
                if (provinceName.contains(province)) {
                    logger.info(provinceName + "total: " + taxTotal);
                    BigDecimal val = valMap.getOrDefault(province, BigDecimal.ZERO);
                    val = BigDecimalUtil.addObject(val, taxTotal);
                    valMap.put(province, val);

                    List<Long> ids = provincepkids.getOrDefault(province, new ArrayList<>());
                    // The list obtained from the map is extended in place; the put is needed only
                    // when getOrDefault returned a fresh list.
                    ids.addAll(pkids);
                    provincepkids.put(province, ids);
                }
            }
            // Added whether or not any key matched, so the national total can exceed the sum of
            // the provinces shown.
            allTaxTotal = BigDecimalUtil.addObject(allTaxTotal, taxTotal);
            taxTotal = BigDecimal.ZERO;
        }
        // 设置给前端所需的全国所有省的报税值
        for (String provinceName : PROVINCE_LIST.keySet()) {
            // Dividing by 10000 always gives a terminating decimal, so divide without a scale
            // cannot throw. Rounding then gives two places, HALF_UP; for example, 1234567 becomes
            // 123.4567 and then 123.46.
            BigDecimal val = valMap.getOrDefault(provinceName, BigDecimal.ZERO).divide(new BigDecimal(10000));
            totalMap.put(provinceName, val.setScale(2, BigDecimal.ROUND_HALF_UP));
            logger.info(provinceName + "provinceNameTotal: " + val.setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        // Stores null instead of an empty JSON object when nothing was collected, which
        // customEvent treats as no drill-down data.
        getPageCache().put("provincepkidscache", EmptyCheckUtils.isEmpty(provincepkids) ? null : SerializationUtils.toJsonString(provincepkids));
        // The national total uses the same scaling as the province values.
        totalMap.put("taxTotal", allTaxTotal.divide(new BigDecimal(10000)).setScale(2, BigDecimal.ROUND_HALF_UP));
        return totalMap;
    }


    /**
     * The presized map is replaced by the result of calculateProvinceData, which is logged and
     * returned.
     */
    private Map<String, BigDecimal> loadData(Date startdate, Date enddate, List<Long> finalTypeList) {
        Map<String, BigDecimal> returnMap = new HashMap<>(PROVINCE_LIST.size());
        // 根据省份计算出各省的合计报税，以及全国总的报税
        returnMap = this.calculateProvinceData(startdate, enddate, finalTypeList);
        logger.info("ditushuju: " + returnMap);
        return returnMap;

    }

    @Override
    public void registerListener(EventObject e) {
        // Registers item-click listening for the toolbar control "toolbarap".
        this.addItemClickListeners("toolbarap");
    }

    /**
     * Handles events raised by the custom control. For "detail", the JSON arguments carry the
     * clicked region's "name"; that name is looked up in the cached id map, and the matching
     * records open in a report. Nothing happens when the cache is empty or absent.
     */
    public void customEvent(CustomEventArgs e) {
        String args = e.getEventArgs();
        String eventName = e.getEventName();
        Map<String, String> argsMap = (Map<String, String>) SerializationUtils.fromJsonString(args, Map.class);
        if ("detail".equals(eventName)) {
            String name = argsMap.get("name");
            String provincepkidscache = this.getPageCache().get("provincepkidscache");
            if (EmptyCheckUtils.isNotEmpty(provincepkidscache)) {
                Map<String, List<Long>> pkidsMap = (Map<String, List<Long>>) SerializationUtils.fromJsonString(provincepkidscache, Map.class);
                if (EmptyCheckUtils.isNotEmpty(pkidsMap)) {
                    // A name that has no cached ids yields null here, and openTjsjReport returns
                    // without opening anything.
                    openTjsjReport(pkidsMap.get(name));
                }
            }
        }
    }

    /**
     * Opens the tctsa_statistics_detail report in a new main tab and passes the record ids as the
     * custom parameter "ids". An empty or null list returns early.
     */
    private void openTjsjReport(List<Long> pkids) {
        if (EmptyCheckUtils.isEmpty(pkids)) {
            return;
        }
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        // The page id is derived from the current view's page id plus a fixed suffix, so each open
        // from this view uses the same id.
        reportShowParameter.setPageId(this.getView().getPageId() + "abcd");
        reportShowParameter.setFormId("tctsa_statistics_detail");
        reportShowParameter.setCustomParam("ids", pkids);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(reportShowParameter);
    }

    /**
     * Every map region, keyed by a short name loaded through ResManager; key and value are the
     * same text, and only keys are read. These keys set which regions bind emits, which names the
     * containment test matches, and which names the detail event looks up.
     */
    private static final Map<String, String> PROVINCE_LIST = new HashMap<String, String>() {

        private static final long serialVersionUID = 1L;

        {
            this.put(ResManager.loadKDString("安徽", "TaxProvincePlugin_0", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("安徽", "TaxProvincePlugin_0", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("北京", "TaxProvincePlugin_1", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("北京", "TaxProvincePlugin_1", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("重庆", "TaxProvincePlugin_2", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("重庆", "TaxProvincePlugin_2", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("福建", "TaxProvincePlugin_3", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("福建", "TaxProvincePlugin_3", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("广东", "TaxProvincePlugin_4", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("广东", "TaxProvincePlugin_4", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("甘肃", "TaxProvincePlugin_5", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("甘肃", "TaxProvincePlugin_5", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("广西", "TaxProvincePlugin_6", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("广西", "TaxProvincePlugin_6", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("贵州", "TaxProvincePlugin_7", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("贵州", "TaxProvincePlugin_7", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("河北", "TaxProvincePlugin_8", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("河北", "TaxProvincePlugin_8", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("湖北", "TaxProvincePlugin_9", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("湖北", "TaxProvincePlugin_9", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("香港", "TaxProvincePlugin_10", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("香港", "TaxProvincePlugin_10", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("黑龙江", "TaxProvincePlugin_11", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("黑龙江", "TaxProvincePlugin_11", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("海南", "TaxProvincePlugin_12", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("海南", "TaxProvincePlugin_12", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("河南", "TaxProvincePlugin_13", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("河南", "TaxProvincePlugin_13", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("湖南", "TaxProvincePlugin_14", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("湖南", "TaxProvincePlugin_14", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("吉林", "TaxProvincePlugin_15", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("吉林", "TaxProvincePlugin_15", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("江苏", "TaxProvincePlugin_16", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("江苏", "TaxProvincePlugin_16", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("江西", "TaxProvincePlugin_17", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("江西", "TaxProvincePlugin_17", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("辽宁", "TaxProvincePlugin_18", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("辽宁", "TaxProvincePlugin_18", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("内蒙古", "TaxProvincePlugin_19", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("内蒙古", "TaxProvincePlugin_19", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("宁夏", "TaxProvincePlugin_20", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("宁夏", "TaxProvincePlugin_20", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("青海", "TaxProvincePlugin_21", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("青海", "TaxProvincePlugin_21", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("四川", "TaxProvincePlugin_22", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("四川", "TaxProvincePlugin_22", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("山东", "TaxProvincePlugin_23", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("山东", "TaxProvincePlugin_23", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("上海", "TaxProvincePlugin_24", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("上海", "TaxProvincePlugin_24", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("陕西", "TaxProvincePlugin_25", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("陕西", "TaxProvincePlugin_25", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("山西", "TaxProvincePlugin_26", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("山西", "TaxProvincePlugin_26", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("天津", "TaxProvincePlugin_27", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("天津", "TaxProvincePlugin_27", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("新疆", "TaxProvincePlugin_28", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("新疆", "TaxProvincePlugin_28", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("西藏", "TaxProvincePlugin_29", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("西藏", "TaxProvincePlugin_29", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("云南", "TaxProvincePlugin_30", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("云南", "TaxProvincePlugin_30", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("浙江", "TaxProvincePlugin_31", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("浙江", "TaxProvincePlugin_31", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("台湾", "TaxProvincePlugin_32", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("台湾", "TaxProvincePlugin_32", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("南海诸岛", "TaxProvincePlugin_33", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("南海诸岛", "TaxProvincePlugin_33", "taxc-tctsa-formplugin", new Object[0]));
            this.put(ResManager.loadKDString("澳门", "TaxProvincePlugin_34", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("澳门", "TaxProvincePlugin_34", "taxc-tctsa-formplugin", new Object[0]));
        }
    };

}
