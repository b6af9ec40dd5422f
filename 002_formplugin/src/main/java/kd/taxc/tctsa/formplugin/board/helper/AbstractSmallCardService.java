/*
 * Small-card ranking that keeps only the top five groups and draws them as a histogram. initChat
 * caches the chosen type, builds the shared date and tax-type filter, limits it to the permitted
 * tax orgs, and loads tctb_tjsjb records. It then maps each tax main to an industry, segment or
 * area by type and passes the resulting group-to-org lists into createXYVals. It stops early with
 * a tip when there are no orgs or no records.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.chart.HistogramChart;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.OrgUtils;

public abstract class AbstractSmallCardService extends AbstractRankService {


    /**
     * Five bars instead of the base class's ten.
     */
    @Override
    protected int getTop() {
        return 5;
    }

    @Override
    public void initChat(IFormView view, String type) {
        // Cached first, because getTitle and the full board rely on selectedlistboxid.
        view.getPageCache().put("selectedlistboxid", type);
        QFilter qFilter = getQFilter(view);

        QFilter taxMainFilter = getBaseDataQFilter(view);

        // May rewrite the tax-main filter's value in place before the org query uses it. The
        // returned ids are the user's original selection.
        List<Long> filterIds = dealBanKuaiAreaFilter(taxMainFilter);


        boolean isNeedRight = isNeedRight();
        // Subclasses may return false from isNeedRight to skip the permission check, in which case
        // the filter is not applied to the org list.
        DynamicObjectCollection orgs = isNeedRight ? OrgUtils.getTaxOrgListHasPermission(taxMainFilter) : OrgUtils.getTaxOrgList();


        if (EmptyCheckUtils.isEmpty(orgs)) {
            view.setVisible(Boolean.FALSE, new String[]{"histogramchartap"});
            view.showTipNotification(ResManager.loadKDString("暂无有效的税务组织，请联系管理员。", "AbstractSmallCardService_1", "taxc-tctsa-formplugin", new Object[0]));
            return;
        }


        addOrgIdsFilter(qFilter, orgs);
        DynamicObjectCollection tjsjbInfos = getTjsjbRecords(qFilter);
        if (EmptyCheckUtils.isEmpty(tjsjbInfos)) {
            view.setVisible(Boolean.FALSE, new String[]{"histogramchartap"});
            view.showTipNotification(ResManager.loadKDString("在当前的筛选条件下，系统暂无统计数据，请重新选择过滤条件。", "AbstractSmallCardService_3", "taxc-tctsa-formplugin", new Object[0]));
            return;
        }

        Map<String, DynamicObject> key2InfoMap = getBaseDataMapper(type);

        Map<String, List<Long>> key2OrgIDsMap = new HashMap<>(256);
        Map<String, String> key2NameMap = new HashMap<>(256);
        // Groups tax-main rows by orgid, so one org with several rows is tested and mapped row by
        // row.
        Map<Long, List<DynamicObject>> orgid2ListMap = orgs.stream().collect(Collectors.groupingBy((v) -> v.getLong("orgid")));
        String pageType = view.getParentView().getPageCache().get("type");
        for (Map.Entry<Long, List<DynamicObject>> entry : orgid2ListMap.entrySet()) {
            // With no filter ids every org passes. Otherwise the org must share at least one id
            // with the selection.
            if ((EmptyCheckUtils.isNotEmpty(filterIds) && isIn(entry.getValue(), filterIds, pageType)) || EmptyCheckUtils.isEmpty(filterIds)) {
                for (DynamicObject taxmain : entry.getValue()) {
                    DynamicObject banKuai = findDyByType(taxmain, key2InfoMap, type);


                    // Rows that resolve to no group, including every row of an unknown type, are
                    // left out of the ranking.
                    if (null == banKuai) {
                        continue;
                    }

                    Long banKuaiid = banKuai.getLong("id");
                    List<Long> orgids = key2OrgIDsMap.get(String.valueOf(banKuaiid));
                    // The same orgid can be added twice if two of its rows map to the same group.
                    // getTotalBeans only tests membership, so the totals are unaffected.
                    orgids = EmptyCheckUtils.isEmpty(orgids) ? new ArrayList<>(52) : orgids;
                    orgids.add(taxmain.getLong("orgid"));
                    key2NameMap.put(String.valueOf(banKuaiid), banKuai.getString("name"));
                    key2OrgIDsMap.put(String.valueOf(banKuaiid), orgids);
                }
            }
        }


        List<String> keys = new ArrayList<>();
        List<BigDecimal> vals = new ArrayList<>();

        // Fills keys and vals, caches the full ranking and sets the total before the chart is
        // shown or hidden.
        createXYVals(tjsjbInfos, key2OrgIDsMap, key2NameMap, keys, vals, view);


        setCharShowOrHide(view, keys);

        HistogramChart barChart = view.getControl("histogramchartap");
        barChart.clearData();
        HistogramChartHelper.showCustomChart(barChart, keys, vals, "#40A9FF", false);
    }


    /**
     * An empty page type accepts every org. Page type 2 compares industry codes, and any other
     * type compares org attributes. For example, ids 7 and 8 against filter id 8 give 2 distinct
     * values out of 3, which returns true.
     */
    private boolean isIn(List<DynamicObject> values, List<Long> filterIds, String type) {
        if (EmptyCheckUtils.isEmpty(type)) {
            return true;
        }

        String key = "2".equalsIgnoreCase(type) ? "codeandname" : "orgattr.fbasedataid";

        List<String> ids = values.stream().map((v) -> v.getString(key)).distinct()
                .collect(Collectors.toList());

        if (EmptyCheckUtils.isEmpty(ids)) {
            return false;
        }

        // any overlap between the two id sets reduces the distinct count
        return Stream.concat(ids.stream(), filterIds.stream().map(v -> String.valueOf(v))).distinct().count() < ids.size() + filterIds.size();


    }

    /**
     * True selects the permission-checked org list in initChat.
     */
    protected boolean isNeedRight() {
        return true;
    }

    /**
     * Type 4 resolves an industry, 6 a segment and 5 an area. Any other type returns null.
     */
    protected DynamicObject findDyByType(DynamicObject taxmain, Map<String, DynamicObject> key2InfoMap, String type) {
        if ("4".equalsIgnoreCase(type)) {
            return findTopIndustry(taxmain, key2InfoMap);
        } else if ("6".equalsIgnoreCase(type)) {
            return findBanKuai(taxmain, key2InfoMap);
        } else if ("5".equalsIgnoreCase(type)) {
            return findArea(taxmain, key2InfoMap);
        }
        return null;
    }

    /**
     * Acts only when the tax-main filter is on orgattr.fbasedataid. It appends the ids of label
     * groups matched by long number to the filter's value through __setValue.
     */
    protected List<Long> dealBanKuaiAreaFilter(QFilter taxMainFilter) {

        if (null != taxMainFilter && "orgattr.fbasedataid".equalsIgnoreCase(taxMainFilter.getProperty())) {
            String longnumber = isArea() ? "biz-segment001" : "regulated_areas";
            QFilter groupFilter = new QFilter("group.longnumber", "like", '%' + longnumber + "%");
            DynamicObject[] infos = BusinessDataServiceHelper.load("tctb_label_group", "id,number,name,group", new QFilter[]{groupFilter});
            // A null filter value, or a null result from the load, leaves the filter untouched and
            // returns no ids.
            if (null == infos || null == taxMainFilter.getValue()) {
                return new ArrayList<>();
            }
            // The cast assumes the in filter holds a List<Long>. fullids is a new list, so the
            // returned ids stay the original selection.
            List<Long> ids = (List<Long>) taxMainFilter.getValue();
            List<Long> fullids = new ArrayList<>(256);
            fullids.addAll(ids);
            fullids.addAll(Arrays.stream(infos).map(v -> v.getLong("id")).collect(Collectors.toList()));
            taxMainFilter.__setValue(fullids);
            return ids;
        }
        return new ArrayList<>();
    }

    protected boolean isArea() {
        return false;
    }


    /**
     * Types 5 and 6 both load every label group, and type 4 loads industry codes. The map is keyed
     * by id as a string, and an unknown type yields an empty map.
     */
    protected Map<String, DynamicObject> getBaseDataMapper(String type) {
        DynamicObject[] infos = null;
        if ("4".equalsIgnoreCase(type)) {
            infos = BusinessDataServiceHelper.load("tpo_tcvat_industrycode", "id,number,name,longnumber,level,isleaf", null);
        } else if ("6".equalsIgnoreCase(type)) {
            infos = BusinessDataServiceHelper.load("tctb_label_group", "id,number,name,group", null);
        } else if ("5".equalsIgnoreCase(type)) {
            infos = BusinessDataServiceHelper.load("tctb_label_group", "id,number,name,group", null);
        }

        if (EmptyCheckUtils.isNotEmpty(infos)) {
            return Arrays.stream(infos).collect(Collectors.toMap((k) -> k.getString("id"), (v) -> v));
        }
        return new HashMap<>(256);
    }


}
