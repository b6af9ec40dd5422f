/*
 * Serves two forms, told apart by the view's entity id: the trend form uses a line chart and the
 * year-on-year form uses a bar chart. When opened with the custom parameter jump = "1", it takes
 * dates, tax types, organisations and a source entity from its parameters; otherwise it reads them
 * from the parent page. Chart clicks look up record ids cached by period in the page cache and
 * open the statistics report for them. "querydetails" opens the full form and "close" closes the
 * view.
 */
package kd.taxc.tctsa.formplugin.singleorg;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.chart.Chart;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.tctsa.business.singleorg.SingleOrgTrendOrTBHelper;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.StringUtil;

/**
 * 单户税金趋势分析（tctsa_single_trend）与同比分析（tctsa_single_tongbi）：分户页面中的卡片，或由驾驶舱“查看详情”弹出
 */
public class SingleOrgTrendOrTBPlugin extends AbstractFormPlugin {

    private static final String TREND = "tctsa_single_trend";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("querydetails", "close");
        // Only the chart matching the current form gets a click listener.
        Chart chart = this.getControl(TREND.equals(getView().getEntityId()) ? "pointlinechartap" : "histogramchartap");
        chart.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        // On the jump path the parameters replace the parent page, and true is passed where the
        // card path passes false.
        if ("1".equals(params.get("jump"))) {
            SingleOrgTrendOrTBHelper.initTrendOrTBControl(toDate(params.get("startdate")), toDate(params.get("enddate")),
                    toLongs(params.get("typeList")), true, toLongs(params.get("orgList")), (String) params.get("mainjump"),
                    getView(), getPageCache());
            return;
        }
        List<Long> orgs = SingleOrgTrendOrTBHelper.getOrgIds(getView());
        // With no organisations resolved, nothing is drawn.
        if (orgs == null) {
            return;
        }
        SingleOrgTrendOrTBHelper.initTrendOrTBControl(SingleOrgTrendOrTBHelper.getStartDate(getView()),
                SingleOrgTrendOrTBHelper.getEndDate(getView()), getParentTypeList(getView()), false, orgs,
                getView().getParentView().getEntityId(), getView(), getPageCache());
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("querydetails".equals(key)) {
            SingleOrgTrendOrTBHelper.showForm(getView().getEntityId(), getView());
        } else if ("close".equals(key)) {
            getView().close();
        } else if (evt instanceof ChartClickEvent) {
            ChartClickEvent click = (ChartClickEvent) evt;
            if (TREND.equals(getView().getEntityId())) {
                // The jump form reads ids from "trendAllpagecache" and the card reads them from
                // "currentpagecache". In both cases the clicked point's name is the period key.
                boolean jump = "1".equals(getView().getFormShowParameter().getCustomParams().get("jump"));
                SingleOrgTrendOrTBHelper.openTjsjReport(idsOf(jump ? "trendAllpagecache" : "currentpagecache", click.getName()), getView());
            } else {
                // Drops the last two characters of the category name to get the month number, then
                // pads it to two digits, so "3" becomes "03". The period is the series name's
                // first four characters, a dash and that padded month.
                String month = click.getName().substring(0, click.getName().length() - 2);
                String period = click.getSeriesName().substring(0, 4) + "-" + StringUtil.fillCharAtLeft(month, 2, '0');
                List<Long> ids = idsOf("tongbiCurrentpagecache", period);
                // Looks in the current-year cache first and falls back to the previous-year cache
                // when the period is not found there.
                SingleOrgTrendOrTBHelper.openTjsjReport(ids != null ? ids : idsOf("previouspagecache", period), getView());
            }
        }
    }

    private List<Long> idsOf(String cacheKey, String period) {
        String cache = getPageCache().get(cacheKey);
        // Returns null when nothing is cached under the key, or when the period is absent from the
        // cached map.
        return cache == null ? null : ((Map<String, List<Long>>) SerializationUtils.fromJsonString(cache, Map.class)).get(period);
    }

    /**
     * Package-private so that SingleOrgTaxStatisticsPlugin can use it too.
     */
    static List<Long> getParentTypeList(IFormView view) {
        DynamicObjectCollection types = (DynamicObjectCollection) view.getParentView().getModel().getValue("taxtype");
        List<Long> ids = types.stream().map(v -> v.getDynamicObject("fbasedataid").getLong("id")).distinct().collect(Collectors.toList());
        // Duplicate ids are removed. If the parent has no tax type selected, every system tax type
        // id from TctsaSysTaxTypeEnum is used instead.
        return ids.isEmpty() ? TctsaSysTaxTypeEnum.getTypeIdList() : ids;
    }

    private static Date toDate(Object value) {
        // Accepts either a Date or its text form, since custom parameters may arrive as text.
        return value instanceof Date ? (Date) value : DateUtils.stringToDateInAnyFormat(String.valueOf(value));
    }

    private static List<Long> toLongs(Object value) {
        List<Long> ids = new ArrayList<>();
        // Anything that is not a list gives an empty list. Each element is converted through its
        // text, so both 7 and "7" become 7L, and non-numeric text throws NumberFormatException.
        if (value instanceof List) {
            ((List<?>) value).forEach(v -> ids.add(Long.valueOf(String.valueOf(v))));
        }
        return ids;
    }
}
