/*
 * Draws a bar chart of tax detail for one tax, over a date range and optional organisation list
 * passed in by the opening form. Next to it, a card list shows up to ten organisations or items.
 * refreshChart reads the parameters and the two date fields, asks TaxDetailChartHelper to fill the
 * chart, and rebuilds the card list only when no rows are selected. Selecting cards redraws the
 * chart limited to them; changing the dates redraws it after checking that they stay in order and
 * inside the original range.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.TctsaUtils;
import kd.taxc.tctsa.formplugin.helper.TaxDetailChartHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * @Description: 明细表柱状图
 */
public class TaxDetailChartFormPlugin extends AbstractFormPlugin implements SelectRowsEventListener {
    private static final String ENTRYENTITY1 = "entryentity1";


    @Override
    public void initialize() {
        CardEntry orgcardList = this.getView().getControl(ENTRYENTITY1);
        orgcardList.addSelectRowsListener(this);
    }

    @Override
    public void registerListener(EventObject eventObject) {

    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.refreshChart(null);
    }

    /**
     * A null list means no filter: the chart covers every group and the card list is rebuilt from
     * the helper's groups. A non-null list limits the chart to those org ids or item names and
     * leaves the cards as they are.
     */
    private void refreshChart(List<String> list) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String taxName = (String) customParams.get("taxName");
        Date clickStartDate = DateUtils.stringToDate((String) customParams.get("clickStartDate"));
        Date clickEndDate = DateUtils.stringToDate((String) customParams.get("clickEndDate"));
        // The clicked range only seeds empty date fields. Later calls use whatever the user has
        // set, so a chosen range survives card selection.
        if (this.getView().getModel().getValue("daterange_startdate") == null) {
            this.getView().getModel().setValue("daterange_startdate", clickStartDate);
        }
        if (this.getView().getModel().getValue("daterange_enddate") == null) {
            this.getView().getModel().setValue("daterange_enddate", clickEndDate);
        }
        clickStartDate = (Date) this.getView().getModel().getValue("daterange_startdate");
        clickEndDate = (Date) this.getView().getModel().getValue("daterange_enddate");
        String flag = (String) customParams.get("flag");
        String combofield = (String) customParams.get("combofield");
        List<Object> orgs = new ArrayList<>();
        // "orgfield" is a JSON array. Each element is turned into its string form and parsed as a
        // long, and with no parameter the org list is empty.
        if (null != customParams.get("orgfield")) {
            orgs = SerializationUtils.fromJsonString(customParams.get("orgfield").toString(), List.class);
        }
        List<String> queryOrgList = orgs.stream().map(Object::toString).collect(Collectors.toList());
        List<Long> newQueryOrgList = queryOrgList.stream().map(Long::parseLong).collect(Collectors.toList());
        // combofield is cached so selectRowsChange knows whether a card holds an org or an item
        // name.
        this.getPageCache().put("combofield", combofield);
        String showName = taxName;
        // In mode "2", taxName is used as an org id to look up a display name for the titles.
        if ("2".equals(combofield)) {
            Map<String, String> map = TctsaUtils.getInfoByOrgIdFromErp(String.valueOf(taxName), new String[]{"number", "name", "uniformsocialcreditcode", "frepresentative", "registeredcapital", "establishmentdate", "bankaccount", "depositbank"});
            showName = map.get("name");
        }
        Label totalName = this.getControl("labelap");
        totalName.setText(String.format(ResManager.loadKDString("[%s]明细柱状图", "TaxDetailChartFormPlugin_0", "taxc-tctsa-formplugin"), showName));
        Label cardName = this.getControl("labelap1");
        cardName.setText("2".equals(combofield) ?
                ResManager.loadKDString("事项选择", "TaxDetailChartFormPlugin_1", "taxc-tctsa-formplugin") :
                ResManager.loadKDString("组织选择", "TaxDetailChartFormPlugin_2", "taxc-tctsa-formplugin"));
        HistogramChart histogramChart = this.getControl("histogramchartap");
        TaxDetailChartHelper taxDetailChartHelper = new TaxDetailChartHelper();
        Map<String, List> groupMap = taxDetailChartHelper.drawChart(histogramChart, taxName, clickStartDate, clickEndDate, flag, list, combofield, newQueryOrgList);
        // 设置图表标题样式
        Map<String, Object> textStyle = Maps.newHashMap();
        textStyle.put("fontSize", 16);
        textStyle.put("fontWeight", 500);
        histogramChart.setTitlePropValue("textStyle", textStyle);
        histogramChart.setTitleAlign(XAlign.left, YAlign.top);
        histogramChart.setShowTooltip(true);
        histogramChart.refresh();
        // Cards are rebuilt only for an unfiltered draw, so selecting cards does not wipe the
        // selection.
        if (list == null) {
            this.loadSxName(groupMap, combofield);
        }
    }

    @Override
    public void selectRowsChange(SelectRowsEvent evt) {
        List<Integer> rows = evt.getNewRows();
        List<String> selectSxNameList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(rows)) {
            // In mode "1" each selected card gives its org's id; in any other mode it gives the
            // item name.
            for (Integer row : rows) {
                // 获取所选行的组织id或sxname
                String sxname = "1".equals(this.getPageCache().get("combofield")) ?
                        ((DynamicObject) this.getView().getModel().getValue("org", row)).getString("id") :
                        (String) this.getModel().getValue("sxname", row);
                selectSxNameList.add(sxname);
            }
        }
        // Clearing every selection passes null, which draws the full chart and reloads the card
        // list.
        this.refreshChart(selectSxNameList.size() > 0 ? selectSxNameList : null);
    }

    /**
     * Fills the card list from the helper's "org" group in mode "1" or its "sxname" group
     * otherwise, showing only the matching field on each card.
     */
    private void loadSxName(Map<String, List> groupMap, String combofield) {
        List list = "1".equals(combofield) ? groupMap.get("org") : groupMap.get("sxname");
        this.getModel().deleteEntryData(ENTRYENTITY1);
        CardEntry cardEntry = (CardEntry) this.getControl(ENTRYENTITY1);
        int total = 0;
        if (CollectionUtils.isNotEmpty(list)) {
            for (Object obj : list) {
                // At most ten cards are shown; with 15 groups only the first ten get rows, and the
                // rest are dropped.
                if (total > 9) {
                    return;
                }
                int row = this.getModel().createNewEntryRow(ENTRYENTITY1);
                if ("1".equals(combofield)) {
                    this.getModel().setValue("org", obj, row);
                    cardEntry.setChildVisible(false, row, "sxname");
                    cardEntry.setChildVisible(true, row, "org");
                } else {
                    this.getModel().setValue("sxname", obj, row);
                    cardEntry.setChildVisible(true, row, "sxname");
                    cardEntry.setChildVisible(false, row, "org");
                }
                total++;
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Each change of either date is checked in turn: start not after end, start not before the
        // clicked start, and end not after the clicked end. The first check that fails shows an
        // error, puts back the old value and stops, so the chart redraws only when all three pass.
        if("daterange_startdate".equals(name)||"daterange_enddate".equals(name)) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            Date clickStartDate = DateUtils.stringToDate((String) customParams.get("clickStartDate"));
            Date clickEndDate = DateUtils.stringToDate((String) customParams.get("clickEndDate"));
            Date startDate = (Date) this.getView().getModel().getValue("daterange_startdate");
            Date endDate = (Date) this.getView().getModel().getValue("daterange_enddate");
            Boolean isPass = this.validateDate(startDate,endDate);
            if (!isPass){
                this.getView().showErrorNotification(ResManager.loadKDString("分析区间起不能大于分析区间止，请重新选择。", "TaxDetailChartFormPlugin_3", "taxc-tctsa-formplugin"));
                this.getModel().setValue(name, e.getChangeSet()[0].getOldValue());
                return;
            }
            Boolean isStartInRange = this.validateDate(clickStartDate,startDate);
            if (!isStartInRange){
                this.getView().showErrorNotification(ResManager.loadKDString("日期超出分析区间，请重新选择", "TaxDetailChartFormPlugin_4", "taxc-tctsa-formplugin"));
                this.getModel().setValue(name, e.getChangeSet()[0].getOldValue());
                return;
            }
            Boolean isEndInRange = this.validateDate(endDate,clickEndDate);
            if (!isEndInRange){
                this.getView().showErrorNotification(ResManager.loadKDString("日期超出分析区间，请重新选择", "TaxDetailChartFormPlugin_4", "taxc-tctsa-formplugin"));
                this.getModel().setValue(name, e.getChangeSet()[0].getOldValue());
                return;
            }
            this.refreshChart(null);
        }
    }

    /**
     * Returns false only when both dates exist and start is after end. A missing date always
     * passes, so an empty field never blocks the redraw.
     */
    private boolean validateDate(Date start, Date end) {
        if ( null != start && null != end && start.after(end)){
            return false;
        }
        return true;
    }

}
