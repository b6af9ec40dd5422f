/*
 * Controls the credit query report's filter panel and the charts beside the result grid. Field
 * edits toggle related filters and derive the comparison year. Before a query, an empty org filter
 * is filled with the organisations the user may access, and columns are hidden according to the
 * demote-query flag. After a query, or when a scheme is applied, showVisualizationTable merges
 * model values with the query filter. It draws a trend line chart for exactly one organisation, or
 * a pie and histogram pair otherwise. The org selector is restricted to permitted organisations
 * when the user lacks all-organisation permission.
 */
package kd.taxc.tctsa.formplugin.creditquery;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.taxc.tctsa.business.creditquery.CreditQueryRptHelper;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.PermissionUtils;
import kd.taxc.tctsa.formplugin.helper.PieChartHelper;
import kd.taxc.tctsa.formplugin.helper.PointLineChartHelper;

public class CreditQueryRptPlugin extends AbstractReportFormPlugin implements SelectRowsEventListener {

    private static final String ORGS = "orgs";

    public CreditQueryRptPlugin() {
    }

    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        // 等于base
        super.initDefaultQueryParam(queryParam);

    }

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("toolbarap");
        // The orgs field is a multi-select basedata control, so its filter value can arrive as a
        // collection of rows or as a list of IDs.
        MulBasedataEdit org = (MulBasedataEdit) this.getView().getControl(ORGS);
        // 组织F7选择前过滤
        org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);
    }

    public void afterSetModelValue(DynamicObject scheme) {
        // Uses the scheme's orgs collection to let the helper adjust field visibility, then
        // redraws the charts for that scheme.
        DynamicObjectCollection schemeCollection = scheme.getDynamicObjectCollection(ORGS);
        CreditQueryRptHelper.handlerOrgCollectionVisible(schemeCollection, this.getView(), this.getModel());
        showVisualizationTable();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        this.getView().setVisible(true, "yearfield");
        this.getView().setVisible(false, "yearfield1");
        this.getView().setVisible(true, "demotequery");
        this.getView().setVisible(true, "creditlevel1");
        // The split container stays hidden until the first query; beforeQuery makes it visible.
        this.getView().setVisible(false, "splitcontainerap");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if (ORGS.equals(name)) {
            Object org = this.getModel().getValue(ORGS);
            CreditQueryRptHelper.handlerOrgCollectionVisible(org, this.getView(), this.getModel());
        }
        if ("demotequery".equals(name) || "yearfield".equals(name)) {
            // With demote query on, the credit-level filter is hidden and also cleared so a stale
            // level cannot narrow the query.
            if ((Boolean) this.getModel().getValue("demotequery")) {
                this.getView().setVisible(false, "creditlevel1");
                this.getModel().setValue("creditlevel1", null);
            } else {
                this.getView().setVisible(true, "creditlevel1");
            }
            if (this.getView().getModel().getValue("yearfield") != null) {
                // Keeps compareyear exactly one year before yearfield, so a yearfield in year N
                // gives a compareyear in year N-1.
                this.getModel().setValue("compareyear", DateUtils.addYear((Date) this.getView().getModel().getValue("yearfield"), -1));
            }
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        this.getView().setVisible(true, "splitcontainerap");
        List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
        // Fetched once before the loop and used only for an orgs item whose value is null; an org
        // filter that is already set is left unchanged.
        List<Long> orgIds = CreditQueryRptHelper.getOrgListHasPermission(this.getView());

        for (FilterItemInfo items : itemInfos) {
            if (ORGS.equals(items.getPropName()) && items.getValue() == null) {
                items.setValue(orgIds);
            }
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        Date yearfield = filterInfo.getDate("yearfield");
        String org = filterInfo.getString(ORGS);
        // The query is rejected only when both the org and yearfield filters are missing; either
        // one alone is enough to proceed.
        if (null == org && null == yearfield) {
            this.getView().showTipNotification(ResManager.loadKDString("查询年度不能为空", "CreditQueryRptPlugin_1", "taxc-tctsa-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        Map<String, Object> map = queryParam.getCustomParam();
        // With no custom parameters the panel stays visible. It is hidden only when isVisble is
        // exactly "0", so a missing key also leaves it visible.
        String isVisble = map != null ? (String) map.get("isVisble") : "1";
        this.getView().setVisible(!"0".equals(isVisble), "splitpanelap");
        showVisualizationTable();
    }

    public void afterCreateColumn(CreateColumnEvent event) {
        Boolean dimension = (Boolean) this.getModel().getValue("demotequery");
        // The helper picks the columns to hide from the demotequery value.
        Set<String> unVisbleField = CreditQueryRptHelper.getUnVisibleFields(dimension);
        List<AbstractReportColumn> list = event.getColumns();
        Iterator<AbstractReportColumn> abstractReportColumnIterator = list.iterator();

        while (abstractReportColumnIterator.hasNext()) {
            AbstractReportColumn abstractReportColumn = abstractReportColumnIterator.next();
            // Only leaf ReportColumn entries are checked; other column types, such as groups, are
            // left as they are.
            if (abstractReportColumn instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn) abstractReportColumn;
                String field = reportColumn.getFieldKey();
                // Removing the key as it matches means each field key hides at most one column; a
                // second column with the same key stays visible.
                if (unVisbleField.remove(field)) {
                    reportColumn.setHide(true);
                }
            }
        }
    }


    private void showVisualizationTable() {
        List<Long> orgIds = new ArrayList();
        FilterInfo filterInfo = this.getQueryParam().getFilter();
        List<FilterItemInfo> list = filterInfo.getFilterItems();
        // Model values are the starting point; any non-null item in the query filter below
        // replaces the matching value.
        String yearfieldDate1 = (String) this.getView().getModel().getValue("yearfield1");
        Date yearfieldDate = (Date) this.getView().getModel().getValue("yearfield");
        String creditlevel1 = (String) this.getView().getModel().getValue("creditlevel1");
        Boolean demoteQuery = (Boolean) this.getView().getModel().getValue("demotequery");
        Date compareYear = (Date) this.getView().getModel().getValue("compareyear");
        String demoteRange = (String) this.getView().getModel().getValue("demoterange");

        for (FilterItemInfo filter : list) {
            if (null != filter && null != filter.getValue()) {
                String name = filter.getPropName();
                switch (name) {
                    case ORGS: {
                        Object value = filter.getValue();
                        if (value instanceof DynamicObjectCollection) {
                            // Grouping by id removes duplicates, so two rows that share id 101
                            // count as a single organisation.
                            Map<Long,List<DynamicObject>> groups=((DynamicObjectCollection) value).stream().collect(Collectors.groupingBy(s -> s.getLong("id")));
                            orgIds.addAll(groups.keySet());
                        } else {
                            // A List value, such as the IDs set in beforeQuery, is added as-is
                            // when it is not empty.
                            if (value instanceof List && ((List) value).size() != 0) {
                                orgIds.addAll((List) value);
                            }
                    }
                        break;
                    }
                    case "yearfield":
                        yearfieldDate = (Date) filter.getValue();
                        break;
                    case "compareyear":
                        compareYear = (Date) filter.getValue();
                        break;
                    case "creditlevel1":
                        creditlevel1 = filter.getValue().toString();
                        break;
                    case "yearfield1":
                        yearfieldDate1 = filter.getValue().toString();
                        break;
                    case "demotequery":
                        demoteQuery = (Boolean) filter.getValue();
                        break;
                    case "demoterange":
                        demoteRange = filter.getValue().toString();
                        break;
                }
            }
        }

        String type;
        // Exactly one org ID selects the single-organisation trend chart; zero or several IDs both
        // take the multi-organisation path.
        if (orgIds.size() == 1)
            type = "1";
        else
            type = "2";

        if ("1".equals(type)) {
            this.getView().setVisible(true, "singeorgflex");
            this.getView().setVisible(false, "moreorgflex", "degradeflex");
            PointLineChart pointLineChart = (PointLineChart) this.getControl("pointlinechartap");
            PointLineChartHelper pointLineChartHelper = new PointLineChartHelper();
            // When yearfield1 holds the localized all-years text, a null year is passed so the
            // trend covers every year instead of the chosen one.
            pointLineChartHelper.drawChart(pointLineChart, orgIds, ResManager.loadKDString("全部年度", "CreditQueryRptPlugin_0", "taxc-tctsa-formplugin", new Object[0]).equals(yearfieldDate1) ? null : yearfieldDate, creditlevel1);
            pointLineChart.setName(new LocaleString(ResManager.loadKDString("信用级别趋势图", "CreditQueryRptPlugin_5", "taxc-tctsa-formplugin", new Object[0])));
            Map<String, Object> textStyle = Maps.newHashMap();
            textStyle.put("fontSize", 18);
            textStyle.put("fontWeight", 500);
            pointLineChart.setTitlePropValue("textStyle", textStyle);
            pointLineChart.setTitleAlign(XAlign.left, YAlign.top);
            // Title text is 18 px for the single chart and 16 px for the pair below, and tooltips
            // are off here but on for both multi-organisation charts.
            pointLineChart.setShowTooltip(false);
            pointLineChart.refresh();
        } else {
            this.getView().setVisible(true, "moreorgflex");
            this.getView().setVisible(false, "singeorgflex", "degradeflex");
            PieChart chart = (PieChart) this.getControl("piechartap");
            PieChartHelper pieChartHelper = new PieChartHelper();
            HistogramChart histogramChart = (HistogramChart) getView().getControl("histogramchartap");
            // The pie and histogram are drawn together from one call, with the demote range,
            // comparison year and label control key passed through.
            pieChartHelper.drawChart(chart, histogramChart, orgIds, yearfieldDate, creditlevel1, demoteQuery, compareYear, demoteRange, "labelap");
            // Chart titles switch between credit-level share and demoted-organisation share
            // depending on demoteQuery.
            chart.setName(new LocaleString(!demoteQuery ? ResManager.loadKDString("信用级别占比图", "CreditQueryRptPlugin_6", "taxc-tctsa-formplugin", new Object[0]) : ResManager.loadKDString("降级组织占比图", "CreditQueryRptPlugin_7", "taxc-tctsa-formplugin", new Object[0])));
            histogramChart.setName(new LocaleString(!demoteQuery ? ResManager.loadKDString("信用级别竖状图", "CreditQueryRptPlugin_8", "taxc-tctsa-formplugin", new Object[0]) : ResManager.loadKDString("降级组织竖状图", "CreditQueryRptPlugin_9", "taxc-tctsa-formplugin", new Object[0])));
            Map<String, Object> textStyle = Maps.newHashMap();
            textStyle.put("fontSize", 16);
            textStyle.put("fontWeight", 500);
            chart.setTitlePropValue("textStyle", textStyle);
            chart.setTitleAlign(XAlign.left, YAlign.top);
            chart.setShowTooltip(true);
            chart.refresh();
            histogramChart.setTitlePropValue("textStyle", textStyle);
            histogramChart.setTitleAlign(XAlign.left, YAlign.top);
            histogramChart.setShowTooltip(true);
            histogramChart.refresh();
        }

    }

    public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent event) {
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        // Sets the same scheme and function parameter, "40", under two custom parameter keys of
        // the selection list.
        formShowParameter.setCustomParam("orgViewSchemeNumber", "40");
        formShowParameter.getCustomParams().put("orgFuncId", "40");
        formShowParameter.setCaption(ResManager.loadKDString("税务组织", "CreditQueryRptPlugin_10", "taxc-tctsa-formplugin", new Object[0]));

        // 无全部组织权限时只显示有权限的组织
        List<Long> orgIds = this.getDefaultOrgIds();
        // A null or empty result adds no ID filter, so users with all-organisation permission see
        // the unrestricted list.
        if (CollectionUtils.isEmpty(orgIds)) {
            return;
        }
        QFilter orgIdsFilter = new QFilter("id", "in", orgIds);
        formShowParameter.getListFilterParameter().getQFilters().add(orgIdsFilter);
    }

    public List<Long> getDefaultOrgIds() {
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(getView());
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            // Returns the permitted organisation IDs only for users without all-organisation
            // permission, and null otherwise.
            return hasPermOrgResult.getHasPermOrgs();
        }
        return null;
    }


}
