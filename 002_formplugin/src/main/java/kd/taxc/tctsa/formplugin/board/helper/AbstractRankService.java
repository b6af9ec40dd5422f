/*
 * Shared base for tax ranking boards: it builds a date and tax-type filter from the parent view,
 * queries tctb_tjsjb records, sums their bqybtse per group of orgs and ranks the groups from
 * largest to smallest. The top entries become chart keys and values in units of ten thousand, and
 * the whole ranked list is cached as JSON under clickpagecache for the modal full board. The page
 * cache links the calls: the listboxs and selectedlistboxid entries must be present before
 * jumpToFullBoard builds its caption, and createXYVals must have stored a non-empty list before
 * that board can open. Lookup helpers resolve a tax-main row to its industry, segment or area base
 * data, and pie helpers adjust series styling.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ListboxItem;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.chart.PieSeries;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.constant.TctsaConstant;
import kd.taxc.tctsa.common.entity.TotalBean;
import kd.taxc.tctsa.common.enums.BooleanEnum;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;

public abstract class AbstractRankService implements RankService {

    protected static final String FLEX_PANEL_AP11 = "flexpanelap11";
    protected static final String FLEX_PANEL_AP111 = "flexpanelap111";
    public static final String PIE_CHART_AP = "piechartap";

    /**
     * Cycles through the shared palette by index. For example, with ten colours idx 12 gives
     * colour 2.
     */
    protected String setColor(int idx, boolean isEnd) {
        List<String> colors = TctsaConstant.getColors();
        // When the last element wraps onto index 0, it gets colour 1 instead, so it does not share
        // colour 0 with the first element.
        if (idx % colors.size() == 0 && isEnd) {
            return colors.get(1);
        }
        return colors.get(idx % colors.size());
    }

    @Override
    public void jumpToFullBoard(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();

        String title = getTitle(view);
        parameter.setCaption(title);
        parameter.setFormId("tctsa_board_more");
        parameter.setHasRight(true);

        Map<String, Object> paramsMap = new HashMap<>();
        String clickpagecache = view.getPageCache().get("clickpagecache");
        // Nothing to show means no modal is opened. setClickPageCache stores null for an empty
        // ranking, which lands here.
        if (EmptyCheckUtils.isEmpty(clickpagecache)) {
            view.showTipNotification(ResManager.loadKDString("暂无数据。", "AbstractRankService_2", "taxc-tctsa-formplugin", new Object[0]));
            return;
        }
        paramsMap.put("clickpagecache", clickpagecache);
        parameter.setCustomParams(paramsMap);
        parameter.getOpenStyle().setShowType(ShowType.Modal);

        view.showForm(parameter);
    }

    /**
     * Finds the caption of the list-box item whose id matches selectedlistboxid, ignoring case.
     * Both cache entries must be set, and a matching item must exist, or get() throws.
     */
    private String getTitle(IFormView view) {
        String selectedlistboxid = view.getPageCache().get("selectedlistboxid");

        List<ListboxItem> listboxs = SerializationUtils.fromJsonStringToList(view.getPageCache().get("listboxs"), ListboxItem.class);

        return listboxs.stream().filter(v -> selectedlistboxid.equalsIgnoreCase(v.getId())).findFirst().get().getContent();
    }

    /**
     * Fills keys and vals in place with the top getTop() groups and writes the grand total of
     * every group, not only the shown ones, to the total field.
     */
    protected void createXYVals(DynamicObjectCollection tjsjbInfos, Map<String, List<Long>> key2OrgIDsMap,
                                Map<String, String> key2NameMap, List<String> keys, List<BigDecimal> vals, IFormView view) {
        List<TotalBean> totalBeanList = getTotalBeans(tjsjbInfos, key2OrgIDsMap, key2NameMap);
        setClickPageCache(totalBeanList, view);


        int top = getTop();
        // Caps the count at the number of groups, so fewer groups than top simply yields a shorter
        // chart.
        int maxIndex = totalBeanList.size() > top ? top : totalBeanList.size();
        BigDecimal totalAmount = totalBeanList.stream().map(TotalBean::getTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // Walks the descending list backwards, so keys end in ascending order. With totals 900,
        // 500 and 100, the keys come out as 100, 500, 900.
        for (int i = maxIndex - 1; i >= 0; i--) {
            keys.add(totalBeanList.get(i).getName());
            // Converts to units of ten thousand with scale 2. For example, 1234567 becomes about
            // 123.46.
            BigDecimal sub = BigDecimalUtil.divideObject(totalBeanList.get(i).getTotal(), new BigDecimal(10000), 2);
            vals.add(sub);
        }
        setTotalAmount(totalAmount, view);
    }

    protected int getTop() {
        return 10;
    }

    /**
     * Any exception from setValue is swallowed, so the chart still renders even if the total
     * cannot be written.
     */
    private void setTotalAmount(BigDecimal totalAmount, IFormView view) {
        try {
            view.getModel().setValue("total", BigDecimalUtil.divideObject(totalAmount, new BigDecimal(10000), 2));
        } catch (Exception ignored) {
        }
    }

    protected void setClickPageCache(List<TotalBean> totalBeanList, IFormView view) {
        // Empty rankings are stored as null rather than an empty JSON list, so jumpToFullBoard
        // treats them as no data.
        view.getPageCache().put("clickpagecache", EmptyCheckUtils.isEmpty(totalBeanList) ? null : SerializationUtils.toJsonString(totalBeanList));
    }

    /**
     * Shows or hides the histogram, both flex panels and the query-more control together,
     * depending on whether any key was produced.
     */
    protected void setCharShowOrHide(IFormView view, List<String> keys) {
        if (EmptyCheckUtils.isEmpty(keys)) {
            view.setVisible(Boolean.FALSE, new String[]{"histogramchartap", FLEX_PANEL_AP11, FLEX_PANEL_AP111, "querymore"});
            view.showTipNotification(ResManager.loadKDString("在当前的筛选条件下，系统暂无统计数据，请重新选择过滤条件。", "AbstractRankService_5", "taxc-tctsa-formplugin", new Object[0]));
            return;
        }
        view.setVisible(Boolean.TRUE, new String[]{"histogramchartap", FLEX_PANEL_AP11, FLEX_PANEL_AP111, "querymore"});
    }

    /**
     * Returns the tax main's org attribute only when that attribute's group long number contains
     * biz-segment. Any missing id, lookup or long number yields null.
     */
    protected DynamicObject findBanKuai(DynamicObject taxmain, Map<String, DynamicObject> key2InfoMap) {
        String orgattrid = taxmain.getString("orgattr.fbasedataid");

        if (EmptyCheckUtils.isEmpty(orgattrid)) {
            return null;
        }
        DynamicObject attr = key2InfoMap.get(orgattrid);
        if (null == attr) {
            return null;
        }
        String longNumber = attr.getString("group.longnumber");
        if (EmptyCheckUtils.isEmpty(longNumber)) {
            return null;
        }

        if (longNumber.contains("biz-segment")) {
            return attr;
        } else {
            return null;
        }
    }

    /**
     * Resolves a tax main to its top-level industry code. A code whose long number has no dot is
     * already top level.
     */
    protected DynamicObject findTopIndustry(DynamicObject taxmain, Map<String, DynamicObject> key2InfoMap) {
        String codeandnameid = taxmain.getString("codeandname");

        if (EmptyCheckUtils.isEmpty(codeandnameid)) {
            return null;
        }

        DynamicObject codeandname = key2InfoMap.get(codeandnameid);
        if (null == codeandname) {
            return null;
        }
        String longNumber = codeandname.getString("longnumber");
        if (EmptyCheckUtils.isEmpty(longNumber)) {
            return null;
        }
        if (!longNumber.contains(".")) {
            return codeandname;
        } else {
            // Otherwise the first dot-separated segment is looked up as a key in the same map. For
            // example, A.01.011 looks up A, and the result may be null.
            String[] longnumberarr = longNumber.split("\\.");
            return key2InfoMap.get(longnumberarr[0]);
        }
    }

    /**
     * Loads only the fields that getTotalBeans and the ranking need: id, org, the period bounds,
     * tax type and bqybtse.
     */
    protected DynamicObjectCollection getTjsjbRecords(QFilter qFilter) {
        return QueryServiceHelper.query("tctb_tjsjb", "id,org,skssqq,skssqz,taxtype,bqybtse", new QFilter[]{qFilter});
    }


    /**
     * Scans every record for each group, so the cost is groups times records. A record whose org
     * appears in several groups' lists counts toward each of them.
     */
    protected List<TotalBean> getTotalBeans(DynamicObjectCollection tjsjbInfos, Map<String, List<Long>> key2OrgIDsMap, Map<String, String> key2NameMap) {

        // Builds one TotalBean per group and sorts them by total, largest first. A group with no
        // matching records keeps a total of zero and an empty id list.
        return key2OrgIDsMap.entrySet().stream().map((entry) -> {
            BigDecimal total = BigDecimal.ZERO;
            List<Long> pkids = new ArrayList<>(100);

            for (DynamicObject dynamicObject : tjsjbInfos) {

                // Records with a null bqybtse are skipped entirely: they add nothing to the total
                // and their ids are not collected.
                if (entry.getValue().contains(dynamicObject.getLong("org")) && null != dynamicObject.getBigDecimal("bqybtse")) {
                    total = BigDecimalUtil.addObject(total, dynamicObject.getBigDecimal("bqybtse"));
                    pkids.add(dynamicObject.getLong("id"));
                }
            }
            return new TotalBean(entry.getKey(), key2NameMap.get(entry.getKey()), total, pkids);
        }).sorted(Comparator.comparing(TotalBean::getTotal).reversed()).collect(Collectors.toList());
    }


    /**
     * Mutates the given filter by ANDing an org in clause over the distinct orgid values.
     */
    protected void addOrgIdsFilter(QFilter qFilter, DynamicObjectCollection orgs) {
        qFilter.and(new QFilter("org", "in", orgs.stream().map((v) -> v.getLong("orgid")).distinct().collect(Collectors.toList())));
    }


    /**
     * The default is no tax-main filter. Subclasses override this to restrict the org list.
     */
    @Override
    public QFilter getBaseDataQFilter(IFormView view) {
        return null;
    }

    /**
     * Reads the multi-select base data held under modelFlag on the parent model and builds an in
     * filter on queryField from the selected ids. It returns null when nothing is selected.
     */
    protected QFilter doGetBaseDataQFilter(IFormView view, String modelFlag, String queryField) {
        DynamicObjectCollection selectedBaseData = (DynamicObjectCollection) view.getParentView().getModel().getValue(modelFlag);

        return EmptyCheckUtils.isEmpty(selectedBaseData) ? null
                : new QFilter(queryField, "in",
                selectedBaseData.stream().map(v -> v.getDynamicObject("fbasedataid").get("id")).distinct().collect(Collectors.toList()));
    }


    /**
     * Mutates the series values: the itemStyle map must already exist. Adds an emphasis state that
     * shows a 24 px bold label and hides the label line.
     */
    protected void setEmphasisLabel(Map<String, Object> values) {
        Map<String, Object> itemStyle = (Map<String, Object>) values.get("itemStyle");
        Map<String, Object> emphasisMap = new HashMap<>();
        Map<String, Object> labelMap = new HashMap<>();
        Map<String, Object> textStyleMap = new HashMap<>();
        textStyleMap.put("fontSize", "24");
        textStyleMap.put("fontWeight", "bold");
        labelMap.put("show", Boolean.TRUE);
        labelMap.put("textStyle", textStyleMap);
        emphasisMap.put("label", labelMap);
        Map<String, Object> labelLineMap = new HashMap<>();
        labelLineMap.put("show", Boolean.FALSE);
        emphasisMap.put("labelLine", labelLineMap);
        itemStyle.put("emphasis", emphasisMap);
    }


    /**
     * Calls the declared getValues method on kd.bos.form.chart.Series by reflection to reach the
     * raw series map. Any failure returns null.
     */
    protected Map<String, Object> getValues(PieSeries series) {
        try {
            Class<?> clazz = Class.forName("kd.bos.form.chart.Series");
            Method getValues = clazz.getDeclaredMethod("getValues");
            AccessibleObject.setAccessible(new AccessibleObject[]{getValues}, true);
            return (Map<String, Object>) getValues.invoke(series, (Object[]) null);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Same lookup as findBanKuai, but it accepts the attribute only when its group long number
     * contains regulated_areas.
     */
    protected DynamicObject findArea(DynamicObject taxmain, Map<String, DynamicObject> key2InfoMap) {
        String orgattrid = taxmain.getString("orgattr.fbasedataid");

        if (EmptyCheckUtils.isEmpty(orgattrid)) {
            return null;
        }
        DynamicObject attr = key2InfoMap.get(orgattrid);
        if (null == attr) {
            return null;
        }
        String longNumber = attr.getString("group.longnumber");
        if (EmptyCheckUtils.isEmpty(longNumber)) {
            return null;
        }

        if (longNumber.contains("regulated_areas")) {
            return attr;
        } else {
            return null;
        }
    }

    /**
     * Stores the list-box items as JSON so getTitle can later find the selected item's caption.
     */
    protected void cacheListBox(ArrayList<ListboxItem> items, IFormView view) {
        view.getPageCache().put("listboxs", SerializationUtils.toJsonString(items));
    }


    /**
     * Needs a parent view with both startdate and enddate set. Otherwise it throws a
     * KDBizException with a localized message.
     */
    protected QFilter getQFilter(IFormView view) {
        IFormView parentView = view.getParentView();
        if (null == parentView) {
            throw new KDBizException(ResManager.loadKDString("不存在父页面", "AbstractRankService_6", "taxc-tctsa-formplugin", new Object[0]));
        }

        Object startdate = parentView.getModel().getValue("startdate");
        Object enddate = parentView.getModel().getValue("enddate");
        if (EmptyCheckUtils.isEmpty(startdate) || EmptyCheckUtils.isEmpty(enddate)) {
            throw new KDBizException(ResManager.loadKDString("查询范围时间不正确", "AbstractRankService_7", "taxc-tctsa-formplugin", new Object[0]));
        }
        // Widens the range to whole months: the period must start on or after the first day of the
        // start month and end by the last date of the end month.
        QFilter qFilter = new QFilter("skssqq", ">=", DateUtils.getFirstDateOfMonth((Date) startdate));

        QFilter endFilter = new QFilter("skssqz", "<=", DateUtils.getLastDateOfMonth2((Date) enddate));

        qFilter.and(endFilter);

        // Uses the selected tax types when there are any, or else every enabled tax category. Any
        // exception here is ignored and leaves only the date clauses.
        try {
            QFilter taxtypeQF = doGetBaseDataQFilter(view, "taxtype", "taxtype");
            if (null != taxtypeQF) {
                qFilter.and(taxtypeQF);
            } else {
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bd_taxcategory", "id", new QFilter[]{new QFilter("enable", "=", BooleanEnum.YES.getCode())});
                qFilter.and(new QFilter("taxtype", "in", Arrays.stream(dynamicObjects).map(v -> v.getLong("id")).collect(Collectors.toList())));
            }
        } catch (Exception ignored) {
        }
        return qFilter;
    }


}
