/*
 * Builds a province heat map of tax amounts for a cockpit page and lets the user drill into the
 * matching statistics records. When the form data is created, afterCreateNewData reads the date
 * range and tax types from the parent view and calls loadData, then calculateProvinceData, then
 * getTotalAmount. getTotalAmount maps each organization's registered address up to a province,
 * sums its amounts, and caches the record ids per province in the page cache. bind then turns the
 * per-province totals into coloured map data for the custom control. customEvent relies on that
 * cache having been written earlier in the page's life: it reads it to open a detail report for
 * the province the user clicked.
 */
package kd.taxc.tctsa.formplugin.cockpit;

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
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.address.AddressUtils;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.RegisterAddressUtil;

public class CockpitProvincePlugin extends AbstractFormPlugin {
    private static Log logger = LogFactory.getLog(CockpitProvincePlugin.class);
    /**
     * Key of the custom control that receives the map data built in bind.
     */
    private static String CUSTOM_CONTROL = "customcontrolap";
    /**
     * Number of highest-valued provinces copied into the "topData" list that bind sends to the
     * control.
     */
    private static int TOP = 5;
    private static String[] colors = new String[] { "rgb(67,67,67)",
            "rgb(107,107,107)","rgb(174,174,174)",
            "rgb(228,228,228)"};

    /**
     * Colour bands keyed by colour, in the same units as the province values (totals already
     * divided by 10000). The bands are at least 100, from 50 up to 100, from 10 up to 50, and
     * below 10. They do not overlap and together cover every value, so exactly one band matches.
     * That means the unordered iteration of this HashMap does not change which colour is picked.
     */
    private static final Map<String, Map<String, BigDecimal>> levels = new HashMap<String, Map<String, BigDecimal>>() {{
        put("#003A8C", new HashMap<String, BigDecimal>() {{
            put("min", new BigDecimal("100"));
        }});
        put("#096DD9", new HashMap<String, BigDecimal>() {{
            put("max", new BigDecimal("100"));
            put("min", new BigDecimal("50"));
        }});
        put("#40A9FF", new HashMap<String, BigDecimal>() {{
            put("max", new BigDecimal("50"));
            put("min", new BigDecimal("10"));
        }});
        put("#91D5FF", new HashMap<String, BigDecimal>() {{
            put("max", new BigDecimal("10"));
        }});
    }};

    /**
     * Converts the province totals into the control's payload. Each province becomes one map entry
     * with a name, a value and an area colour. The five largest values go into a separate top
     * list.
     */
    private void bind(Map<String, BigDecimal> valMap) {
        List<Map<String, String>> valList = new ArrayList(PROVINCE_LIST.size());
        // Only PROVINCE_LIST keys are read, so the extra "taxTotal" entry in valMap is ignored.
        // Provinces with no amount are still emitted, with value 0.
        for (String provinceName : PROVINCE_LIST.keySet()) {
            BigDecimal val = valMap.getOrDefault(provinceName, BigDecimal.ZERO);
            Map<String, String> map = new HashMap<>();
            map.put("name", provinceName);
            map.put("value", String.valueOf(val));
            valList.add(map);
        }
        // Sorts by numeric value, largest first, so the first TOP entries of the loop are the
        // highest-valued provinces.
        Collections.sort(valList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                BigDecimal b1 = new BigDecimal(o1.get("value"));
                BigDecimal b2 = new BigDecimal(o2.get("value"));
                return b2.compareTo(b1);
            }
        });
        int group = valList.size() / colors.length;
        if(group == 0){
            group = 1;
        }

        StringBuilder sbData = new StringBuilder();
        StringBuilder topData = new StringBuilder();
        topData.append('[');
        sbData.append('[');
        int index = 0;
        List<Map<String, String>> topList = new ArrayList<>();

        for (Map<String, String> map : valList) {
            // After the opening bracket the builder holds 1 character, and once any element is
            // appended it is longer than 10. So a comma goes before every element except the
            // first.
            if (sbData.length() > 10) {
                sbData.append(',');
            }
            //下面这块是做颜色的
            BigDecimal value =  BigDecimalUtil.toBigDecimal(map.get("value"));
            // Scans the bands until one contains the value. The colour of the matching band is
            // left in color when the loop breaks.
            Iterator<Map.Entry<String, Map<String, BigDecimal>>> iterator = levels.entrySet().iterator();
            String color = "";

            while (iterator.hasNext()) {
                Map.Entry<String, Map<String, BigDecimal>> entry = iterator.next();
                color = entry.getKey();
                Map<String, BigDecimal> val = entry.getValue();
                BigDecimal min = val.get("min");
                BigDecimal max = val.get("max");

                // Example: a value of 75 fails the open-ended ">= 100" band and matches min 50 /
                // max 100, giving #096DD9. A negative value matches only the "< 10" band.
                if (
                    //没有上限
                        (max == null && value.compareTo(min) >= 0) ||
                                //有上下限
                                (max != null && min != null && value.compareTo(min) >= 0 && value.compareTo(max) < 0) ||
                                //没有下限
                                (min == null && value.compareTo(max) < 0)) {
                    break;
                }
            }
            sbData.append("{\"name\":\"").append(map.get("name"))
                .append("\",");
            sbData.append("\"value\":").append(map.get("value"))
                .append(',');
            sbData.append("\"itemStyle\":{\"normal\":{\"areaColor\":\"").append(color)
                    .append("\"}}");
            sbData.append('}');
            // Inserting at index 0 reverses the order, so topList ends up ascending. For sorted
            // values 90, 80, 70, 60, 50 the list is 50, 60, 70, 80, 90.
            if(TOP > index){
                topList.add(0, map);
            }
            index++;
        }
        sbData.append(']');
        topData.append(']');
        // The hand-built JSON string is parsed back into a List so the control receives structured
        // objects rather than text.
        List dstObject =
            SerializationUtils.fromJsonString(sbData.toString(), List.class);

        CustomControl control = this.getControl(CUSTOM_CONTROL);

        Map<String, Object> map = new HashMap(16);
        Map<String, String> pageData = new HashMap<>();
        pageData.put("cockpitmapBoxStyle", "width:calc(100% - 240px);height: 500px;" +
            "background-color: #ffffff;margin: 0px auto 0 auto;");
        // The control gets three keys: the container style, the coloured province list, and the
        // top-five list.
        map.put("pagedata",pageData); map.put("data", dstObject); map.put("topData", topList);
        control.setData(map);
    }


    /**
     * Entry point that loads the province totals and binds them once the form's data is created.
     * It depends on the parent view holding "startdate", "enddate" and "taxtype" values.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 绑定数据
        Date startdate = DateUtils.getFirstDateOfMonth((Date) getView().getParentView().getModel().getValue("startdate"));
        Date enddate = DateUtils.getLastDateOfMonth2((Date) getView().getParentView().getModel().getValue("enddate"));
        DynamicObjectCollection typeidCollection = (DynamicObjectCollection) getView().getParentView().getModel().getValue("taxtype");
        // Each "taxtype" row wraps the selected base data in "fbasedataid". Duplicates are removed
        // so each tax type id appears once in the query filter.
        List<Long> finalTypeList = typeidCollection.stream().map(v -> v.getDynamicObject("fbasedataid").getLong("id"))
                .distinct().collect(Collectors.toList());
        // With no tax type selected, the filter falls back to the full list from
        // TctsaSysTaxTypeEnum instead of matching nothing.
        if (finalTypeList.size() == 0) {
            finalTypeList = TctsaSysTaxTypeEnum.getTypeIdList();
        }
        Map<String, BigDecimal> valMap = loadData(startdate, enddate, finalTypeList);
        bind(valMap);
    }

    /**
     * Collects the taxpayer organizations and their tax-main records, computes the totals, and
     * writes the overall total into label "labelap2". The returned map mixes per-province keys
     * with the "taxTotal" key.
     */
    private Map<String, BigDecimal> calculateProvinceData(Date startdate, Date enddate, List<Long> finalTypeList) {
        List<Long> orgList = TaxcMainServiceHelper.queryTaxcMainOrgIdsByTaxpayer();
        List<DynamicObject> taxmainCollection = TaxcMainServiceHelper.getTaxcMain(orgList, null);
        Map<String, BigDecimal> totalMap = getTotalAmount(orgList, startdate, enddate, taxmainCollection, finalTypeList);
        BigDecimal taxTotal = totalMap.get("taxTotal");
        Label taxTotalLabel = getControl("labelap2");
        taxTotalLabel.setText(String.valueOf(taxTotal));
        return totalMap;
    }

    /**
     * Sums "bqybtse" from the tctb_tjsjb records of each organization into the province of its
     * registered address. Each amount is divided by 10000 and rounded to 2 decimals. It also
     * stores, in the page cache, the record ids behind each province for the drill-down in
     * customEvent.
     */
    private Map<String, BigDecimal> getTotalAmount(List<Long> orgIds, Date startdate, Date enddate, List<DynamicObject> taxmainCollection, List<Long> finalTypeList) {
        Map<String, BigDecimal> totalMap = new HashMap(40);
        BigDecimal taxTotal = BigDecimal.ZERO;
        BigDecimal allTaxTotal = BigDecimal.ZERO;
        // With no tax-main records, only "taxTotal" = 0.00 is returned. The page cache is not
        // written in this case, so no province amounts are produced and bind shows every province
        // as 0.
        if(CollectionUtils.isEmpty(taxmainCollection)){
            totalMap.put("taxTotal", allTaxTotal.setScale(2, BigDecimal.ROUND_HALF_UP));
            return totalMap;
        }
        // Indexes tax-main records by organization id so each statistics group can find its
        // registered address.
        Map<Long, List<DynamicObject>> taxmainGroup = taxmainCollection.stream()
                .collect(Collectors.groupingBy(s -> s.getLong("orgid.id")));
        // Records must belong to one of the organizations, start on or after startdate, end on or
        // before enddate, and carry one of the chosen tax types.
        QFilter orgQFilter = new QFilter("org", "in", orgIds);
        orgQFilter.and(new QFilter("skssqq", ">=", startdate));
        orgQFilter.and(new QFilter("skssqz", "<=", enddate));
        orgQFilter.and(new QFilter("taxtype", "in", finalTypeList));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctb_tjsjb",
                "id,type,declarestatus,bqybtse,org,jmse", new QFilter[]{orgQFilter});
        // Only organizations that actually have matching records are visited in the loop below.
        Map<Long, List<DynamicObject>> groups = dynamicObjects.stream().collect(Collectors.groupingBy(s -> s.getLong("org")));
        Map<String, BigDecimal> valMap = new HashMap<>();

        Map<String, List<Long>> provincepkids = new HashMap<>(64);

        logger.info("统计的组织id为: " + groups.keySet());
        for (Long orgId : groups.keySet()) {
            List<DynamicObject> taxmains = taxmainGroup.get(orgId);
            // If several tax-main records share an organization, the first one supplies the
            // address. An organization without one is skipped and adds nothing to any total.
            DynamicObject taxmain = taxmains == null ? null : taxmains.get(0);
            if(taxmain == null){
                logger.info("taxmain组织id为: " + orgId + ", 没有组织taxmain");
                continue;
            }
            DynamicObject registerAddress = RegisterAddressUtil.getAdmindivision(taxmain.getLong("registeraddress"));
            if(registerAddress == null){
                logger.info("taxmain组织id为: " + orgId + ", 没有组织registerAddress");
                continue;
            }
            // The province id is found by walking up the division hierarchy from the registered
            // address. Level 1 is the province itself, level 2 is its direct child, and deeper
            // levels need more parent lookups. A level below 1, or a failed lookup at level 4 and
            // above, leaves provinceid at 0.
            long level = registerAddress.getLong("level");
            logger.info("taxmain组织id为: " + orgId + ", level:" + level + ",basedatafield:" + registerAddress.getLong("basedatafield"));
            long provinceid = 0l;
            long cityid = -1l;
            String provinceName = null;
            if(level == 1l){
                provinceid = registerAddress.getLong("id");
                logger.info("level1taxmain组织id为: " + orgId + ", level:" + level + ",basedatafield:" + registerAddress.getLong("basedatafield") + ",provinceid:" + provinceid);
            }
            else if(level == 2l){
                cityid = registerAddress.getLong("id");
                provinceid = registerAddress.getLong("parent");
                logger.info("level2taxmain组织id为: " + orgId + ", level:" + level + ",basedatafield:" + registerAddress.getLong("basedatafield") + ",provinceid:" + provinceid);
            }
            else if(level == 3l){
                // At level 3 the parent is taken as the city and the city's parent as the
                // province.
                cityid = registerAddress.getLong("parent");
                DynamicObject city = RegisterAddressUtil.getAdmindivision(cityid);
                provinceid = city.getLong("parent");
                logger.info("level3taxmain组织id为: " + orgId + ", level:" + level + ",basedatafield:" + registerAddress.getLong("basedatafield") + ",provinceid:" + provinceid);
            }else if(level > 3l){
                // Above level 3 the lookups switch to AddressUtils and go up two more parents.
                // Each null result stops the walk with provinceid still 0.
                long streetid = registerAddress.getLong("parent");
                DynamicObject area = AddressUtils.getAdmindivision(streetid);
                if(area != null){
                    cityid = area.getLong("parent");
                    DynamicObject city = AddressUtils.getAdmindivision(cityid);
                    if(city != null) {
                        provinceid = city.getLong("parent");
                    }
                }
                logger.info("leveldyu3taxmain组织id为: " + orgId + ", level:" + level + ",basedatafield:" + registerAddress.getLong("basedatafield") + ",provinceid:" + provinceid);
            }
            logger.info("taxmain组织id为: " + orgId + ", provinceid为: " + provinceid);
            // The province name comes from the division's "fullname". If no full name is found,
            // provinceName stays null and the organization is skipped below.
            DynamicObject fullNameDynamicObject = RegisterAddressUtil.getAdmindivisionFullName(provinceid);
            logger.info("taxmain组织id为: " + orgId + ", fullNameDynamicObject: " + fullNameDynamicObject);
            if(fullNameDynamicObject != null){
                provinceName = fullNameDynamicObject.getString("fullname");

                // Only text before the first underscore is kept, when that underscore is not the
                // first character. For example, "A_B" becomes "A", while "_B" is left unchanged.
                if (provinceName.indexOf('_') > 0) {
                    provinceName = provinceName.substring(0, provinceName.indexOf('_')).trim();
                }
            }
            if(provinceName == null){
                logger.info("taxmain组织id为: " + orgId + ", 没有组织provinceName");
                continue;
            }
            //当前组织本期应补退合计
            taxTotal = groups.getOrDefault(orgId, new ArrayList<>()).stream()
                    .map(s -> s.getBigDecimal("bqybtse"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // The organization's "bqybtse" sum (computed just above) and its record ids are
            // credited together, so the drill-down ids match the amount shown for the province.
            List<Long> pkids = groups.getOrDefault(orgId, new ArrayList<>()).stream()
                    .map(s -> s.getLong("id")).collect(Collectors.toList());
            logger.info(orgId + "shengname: " + provinceName);
            // Matching is by substring, so a full name like "X省" is credited to key "X". Every key
            // contained in the name receives the amount.
            for (String province : PROVINCE_LIST.keySet()) {
                if (provinceName.contains(province)) {
                    logger.info(provinceName + "total: " + taxTotal);
                    BigDecimal val = valMap.getOrDefault(province, BigDecimal.ZERO);
                    val = BigDecimalUtil.addObject(val, taxTotal);
                    valMap.put(province, val);

                    List<Long> ids = provincepkids.getOrDefault(province, new ArrayList<>());
                    ids.addAll(pkids);
                    provincepkids.put(province, ids);
                }
            }
           // The overall total includes every organization that resolved a province name, even one
           // that matched no PROVINCE_LIST key. It can therefore exceed the sum of the province
           // values.
           allTaxTotal = BigDecimalUtil.addObject(allTaxTotal, taxTotal);
            taxTotal = BigDecimal.ZERO;
        }
        for (String provinceName : PROVINCE_LIST.keySet()) {

            // Dividing by 10000 always gives a terminating decimal, so this exact divide cannot
            // throw. Example: 1234567.89 becomes 123.456789, which rounds to 123.46.
            BigDecimal val = valMap.getOrDefault(provinceName, BigDecimal.ZERO)
                    .divide(new BigDecimal(10000));

            totalMap.put(provinceName, val.setScale(2, BigDecimal.ROUND_HALF_UP));
            logger.info(provinceName + "provinceNameTotal: " + val.setScale(2, BigDecimal.ROUND_HALF_UP));
        }

        // Stores the province-to-record-ids map as JSON for customEvent, or null when no
        // organization was credited to a province.
        getPageCache().put("provincepkidscache", EmptyCheckUtils.isEmpty(provincepkids) ? null : SerializationUtils.toJsonString(provincepkids));

        // The overall total uses the same scaling as the provinces: divided by 10000, then rounded
        // half-up to 2 decimals.
        totalMap.put("taxTotal", allTaxTotal.divide(new BigDecimal(10000)).setScale(2, BigDecimal.ROUND_HALF_UP));
        return totalMap;
    }

    /**
     * Delegates to calculateProvinceData and logs the resulting map before returning it to
     * afterCreateNewData.
     */
    private Map<String, BigDecimal> loadData(Date startdate, Date enddate, List<Long> finalTypeList) {
        Map<String, BigDecimal> returnMap = new HashMap<>(PROVINCE_LIST.size());
        returnMap = calculateProvinceData(startdate, enddate, finalTypeList);

        logger.info("ditushuju: " + returnMap);
        return returnMap;
    }

    @Override
    public void registerListener(EventObject e) {
        // Registers item-click listening on the "toolbarap" toolbar.
        super.addItemClickListeners("toolbarap");
    }

    /**
     * Handles events raised by the custom control. For "detail", the event's JSON arguments carry
     * the clicked province "name", which is used as the key into the cached record ids.
     */
    public void customEvent(CustomEventArgs e) {
        String args = e.getEventArgs();
        String eventName = e.getEventName();
        Map<String, String> argsMap = SerializationUtils.fromJsonString(args, Map.class);
        if(("detail").equals(eventName)){
            String name = argsMap.get("name");
            String provincepkidscache = getPageCache().get("provincepkidscache");
            if(EmptyCheckUtils.isNotEmpty(provincepkidscache)){
                // The cache holds the JSON written by getTotalAmount, keyed by the same province
                // strings that bind sent as names.
                Map<String, List<Long>> pkidsMap = (Map<String, List<Long>>) SerializationUtils.fromJsonString(provincepkidscache, Map.class);
                if(EmptyCheckUtils.isNotEmpty(pkidsMap)){
                    // A province with no cached ids yields null here, and openTjsjReport returns
                    // without opening anything.
                    openTjsjReport(pkidsMap.get(name));
                }
            }
        }
    }

    /**
     * 打开报表
     */
    private void openTjsjReport(List<Long> pkids) {
        // Opening is skipped for a null or empty id list.
        if(EmptyCheckUtils.isEmpty(pkids)){
            return;
        }
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        // The report's page id is derived from this view's page id plus a fixed suffix.
        reportShowParameter.setPageId(this.getView().getPageId() + "abcd");
        reportShowParameter.setFormId("tctsa_statistics_detail");
        // The selected tctb_tjsjb record ids are passed to the report as custom parameter "ids".
        reportShowParameter.setCustomParam("ids", pkids);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(reportShowParameter);
    }


    /**
     * Region names used both as the keys matched against address full names and as the "name" of
     * each map region sent to the control. The 35 entries map each localized name to itself. Being
     * static, the strings are loaded through ResManager once, when the class is initialized.
     */
    private static final Map<String, String> PROVINCE_LIST = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        {
            put(ResManager.loadKDString("安徽","CockpitProvincePlugin_0",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("安徽","CockpitProvincePlugin_0",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("北京","CockpitProvincePlugin_1",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("北京","CockpitProvincePlugin_1",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("重庆","CockpitProvincePlugin_2",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("重庆","CockpitProvincePlugin_2",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("福建","CockpitProvincePlugin_3",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("福建","CockpitProvincePlugin_3",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("广东","CockpitProvincePlugin_4",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("广东","CockpitProvincePlugin_4",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("甘肃","CockpitProvincePlugin_5",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("甘肃","CockpitProvincePlugin_5",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("广西","CockpitProvincePlugin_6",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("广西","CockpitProvincePlugin_6",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("贵州","CockpitProvincePlugin_7",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("贵州","CockpitProvincePlugin_7",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("河北","CockpitProvincePlugin_8",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("河北","CockpitProvincePlugin_8",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("湖北","CockpitProvincePlugin_9",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("湖北","CockpitProvincePlugin_9",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("香港","CockpitProvincePlugin_10",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("香港","CockpitProvincePlugin_10",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("黑龙江","CockpitProvincePlugin_11",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("黑龙江","CockpitProvincePlugin_11",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("海南","CockpitProvincePlugin_12",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("海南","CockpitProvincePlugin_12",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("河南","CockpitProvincePlugin_13",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("河南","CockpitProvincePlugin_13",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("湖南","CockpitProvincePlugin_14",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("湖南","CockpitProvincePlugin_14",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("吉林","CockpitProvincePlugin_15",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("吉林","CockpitProvincePlugin_15",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("江苏","CockpitProvincePlugin_16",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("江苏","CockpitProvincePlugin_16",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("江西","CockpitProvincePlugin_17",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("江西","CockpitProvincePlugin_17",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("辽宁","CockpitProvincePlugin_18",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("辽宁","CockpitProvincePlugin_18",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("内蒙古","CockpitProvincePlugin_19",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("内蒙古","CockpitProvincePlugin_19",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("宁夏","CockpitProvincePlugin_20",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("宁夏","CockpitProvincePlugin_20",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("青海","CockpitProvincePlugin_21",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("青海","CockpitProvincePlugin_21",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("四川","CockpitProvincePlugin_22",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("四川","CockpitProvincePlugin_22",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("山东","CockpitProvincePlugin_23",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("山东","CockpitProvincePlugin_23",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("上海","CockpitProvincePlugin_24",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("上海","CockpitProvincePlugin_24",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("陕西","CockpitProvincePlugin_25",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("陕西","CockpitProvincePlugin_25",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("山西","CockpitProvincePlugin_26",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("山西","CockpitProvincePlugin_26",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("天津","CockpitProvincePlugin_27",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("天津","CockpitProvincePlugin_27",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("新疆","CockpitProvincePlugin_28",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("新疆","CockpitProvincePlugin_28",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("西藏","CockpitProvincePlugin_29",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("西藏","CockpitProvincePlugin_29",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("云南","CockpitProvincePlugin_30",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("云南","CockpitProvincePlugin_30",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("浙江","CockpitProvincePlugin_31",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("浙江","CockpitProvincePlugin_31",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("台湾","CockpitProvincePlugin_32",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("台湾","CockpitProvincePlugin_32",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("南海诸岛","CockpitProvincePlugin_33",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("南海诸岛","CockpitProvincePlugin_33",
                    "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("澳门","CockpitProvincePlugin_34",
                    "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("澳门","CockpitProvincePlugin_34",
                    "taxc-tctsa-formplugin", new Object[0]));
        }
    };

}
