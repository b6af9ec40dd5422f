// Part of the stand-in for the Kingdee Cosmic platform: an open report form. Besides the form's open sequence it
// plays the platform's report sequence:
//   open   — the form open sequence (afterCreateNewData fills the filter fields), then initDefaultQueryParam on the
//            report plug-ins; items of that default parameter on a filter field (a header field of the resource)
//            set the field's value, the others are kept and go into every query's filter. A search asked while
//            opening (ReportFilter.search(), refresh()) runs once the page is open; "autoQuery": true runs one too.
//   search — a new FilterInfo on the view's one ReportQueryParam (its custom params stay): a FilterItemInfo per
//            filter field (basedata: the row, mulbasedata: the picked rows or null when none) and the kept default
//            items; verifyQuery (false stops), beforeQuery, the query plug-in named by the resource's "query" gets
//            query(param, null) and gives a DataSet; the columns (copies of the designed "columns", else one per
//            DataSet column) go to afterCreateColumn; packageData per cell (source: its ReportColumn, row: the row
//            as a DynamicObject keyed by the DataSet's column names); afterQuery; formatDisplayFilterField.
//            A kd.bos.exception.KDBizException on the way is shown as an error, as the platform does.
// Resource keys read (forms/<formId>.json): "query" (query plug-in class), "columns" (designed columns: a field
// key, or {"key", "caption", "hide", "width", "scale", "hyperlink", "children": [...] for a column group}),
// "hyperlinks" (field keys whose cells are links, also for columns made from the DataSet), "autoColumns" (true:
// DataSet columns missing from "columns" are added after them), "showFilterFields" (filter fields summed up
// after a query), "autoQuery". Controls "reportlistap" / "reportfilterap" are a ReportList / ReportFilter.
package kd.bos.host;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends FormView implements IReportView {

    public static final String LIST = "reportlistap";
    public static final String FILTER = "reportfilterap";

    private final ReportQueryParam queryParam = new ReportQueryParam();
    private final List<FilterItemInfo> defaultItems = new ArrayList<>();
    private boolean opened;
    private boolean searchAsked;
    private boolean queried;

    @Override
    protected void init(FormMeta meta, FormShowParameter parameter, FormView parent) {
        meta.controls.putIfAbsent(LIST, ReportList.class.getName());
        meta.controls.putIfAbsent(FILTER, ReportFilter.class.getName());
        super.init(meta, parameter, parent);
    }

    @Override
    protected void openSequence() {
        super.openSequence();
        reportPlugins().forEach(p -> p.initDefaultQueryParam(queryParam));
        for (FilterItemInfo item : queryParam.getFilter().getFilterItems()) {
            if (meta.fields.containsKey(item.getPropName())) {
                model.setValue(item.getPropName(), item.getValue());
            } else {
                defaultItems.add(item);
            }
        }
        opened = true;
        if (searchAsked || meta.extra.getBooleanValue("autoQuery")) {
            search();
        }
    }

    private List<AbstractReportFormPlugin> reportPlugins() {
        List<AbstractReportFormPlugin> out = new ArrayList<>();
        for (IFormPlugin p : plugins) {
            if (p instanceof AbstractReportFormPlugin) {
                out.add((AbstractReportFormPlugin) p);
            }
        }
        return out;
    }

    public ReportList getReportList() {
        return getControl(LIST);
    }

    @Override
    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    @Override
    public void refresh() {
        record("refresh");
        search();
    }

    /** The report's search; true when the query ran to the end. */
    public boolean search() {
        if (!opened) {
            searchAsked = true;
            return false;
        }
        FilterInfo filter = new FilterInfo();
        for (Map.Entry<String, String> f : meta.fields.entrySet()) {
            filter.getFilterItems().add(new FilterItemInfo(f.getKey(), filterValue(f.getValue(), model.getValue(f.getKey()))));
        }
        for (FilterItemInfo item : defaultItems) {
            filter.getFilterItems().add(new FilterItemInfo(item.getPropName(), item.getValue()));
        }
        queryParam.setFilter(filter);
        try {
            for (AbstractReportFormPlugin p : reportPlugins()) {
                if (!p.verifyQuery(queryParam)) {
                    record("query stopped by verifyQuery");
                    return false;
                }
            }
            reportPlugins().forEach(p -> p.beforeQuery(queryParam));
            record("query " + showItems(queryParam.getFilter()));
            DataSet dataSet = runQuery();
            ReportList list = getReportList();
            List<AbstractReportColumn> columns = columnsFor(list, dataSet.getRowMeta());
            CreateColumnEvent columnEvent = new CreateColumnEvent(list, columns);
            reportPlugins().forEach(p -> p.afterCreateColumn(columnEvent));
            List<DynamicObject> rows = rowsOf(dataSet);
            List<Map<String, String>> texts = new ArrayList<>();
            for (DynamicObject row : rows) {
                Map<String, String> cells = new LinkedHashMap<>();
                for (ReportColumn c : ReportList.leaves(columns)) {
                    PackageDataEvent e = new PackageDataEvent(c, row, cellText(row.get(fieldName(dataSet.getRowMeta(), c.getFieldKey())), c));
                    reportPlugins().forEach(p -> p.packageData(e));
                    cells.put(c.getFieldKey(), e.getFormatValue() == null ? "" : String.valueOf(e.getFormatValue()));
                }
                texts.add(cells);
            }
            list.setResult(columns, rows, texts);
            queried = true;
            record("query gave " + rows.size() + " rows");
            reportPlugins().forEach(p -> p.afterQuery(queryParam));
            FormatShowFilterEvent filterEvent = new FormatShowFilterEvent(this, filterSummary());
            reportPlugins().forEach(p -> p.formatDisplayFilterField(filterEvent));
            String summary = filterEvent.getFormatedFilterString();
            if (summary != null && !summary.isEmpty()) {
                record("filter shown: " + summary);
            }
            return true;
        } catch (RuntimeException e) {
            if (isBizException(e.getClass())) {
                record("error: " + e.getMessage());
                return false;
            }
            throw e;
        }
    }

    private static boolean isBizException(Class<?> c) {
        return c != null && ("kd.bos.exception.KDBizException".equals(c.getName()) || isBizException(c.getSuperclass()));
    }

    /** A filter field's value as a query gets it: a basedata row, the picked rows of a mulbasedata (null if none). */
    private static Object filterValue(String type, Object value) {
        if ("mulbasedata".equals(type) && value instanceof DynamicObjectCollection) {
            DynamicObjectCollection picked = new DynamicObjectCollection();
            for (DynamicObject v : (DynamicObjectCollection) value) {
                picked.add(v.getDynamicObject("fbasedataid"));
            }
            return picked.isEmpty() ? null : picked;
        }
        return value;
    }

    private static String showItems(FilterInfo filter) {
        Map<String, Object> m = new LinkedHashMap<>();
        filter.getFilterItems().forEach(i -> m.put(i.getPropName(), i.getValue()));
        return show(m);
    }

    private DataSet runQuery() {
        String cls = meta.extra.getString("query");
        if (cls == null) {
            throw new IllegalStateException("form resource " + meta.id + " names no \"query\" plug-in");
        }
        AbstractReportListDataPlugin query;
        try {
            query = (AbstractReportListDataPlugin) Class.forName(cls).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create query plug-in " + cls, e);
        }
        try {
            return query.query(queryParam, null);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    private List<DynamicObject> rowsOf(DataSet dataSet) {
        DynamicObjectType type = new DynamicObjectType(meta.id);
        String[] names = dataSet.getRowMeta().getFieldNames();
        List<DynamicObject> rows = new ArrayList<>();
        for (Object[] r : dataSet.rows()) {
            DynamicObject row = new DynamicObject(type);
            for (int i = 0; i < names.length; i++) {
                row.set(names[i], i < r.length ? r[i] : null);
            }
            rows.add(row);
        }
        return rows;
    }

    /** The DataSet's name of the column's field (names match ignoring case), or the key itself. */
    private static String fieldName(RowMeta rowMeta, String key) {
        int i = rowMeta.getFieldIndex(key);
        return i < 0 ? key : rowMeta.getFieldNames()[i];
    }

    private static String cellText(Object v, ReportColumn c) {
        if (v == null) {
            return "";
        }
        if (c.getScale() != null && (v instanceof Number)) {
            return Values.toDecimal(v).setScale(c.getScale(), RoundingMode.HALF_UP).toPlainString();
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : show(v);
    }

    /** A query's columns: copies of the list's columns when the resource designs them, else one per DataSet column. */
    private List<AbstractReportColumn> columnsFor(ReportList list, RowMeta rowMeta) {
        List<AbstractReportColumn> columns = new ArrayList<>();
        if (meta.extra.containsKey("columns")) {
            for (AbstractReportColumn c : list.getColumns()) {
                columns.add(c.copy());
            }
            if (!meta.extra.getBooleanValue("autoColumns")) {
                return columns;
            }
        }
        List<String> have = new ArrayList<>();
        ReportList.leaves(columns).forEach(c -> have.add(c.getFieldKey().toLowerCase()));
        for (String name : rowMeta.getFieldNames()) {
            if (!have.contains(name.toLowerCase())) {
                columns.add(column(meta, name, null));
            }
        }
        if (!meta.extra.containsKey("columns")) {
            list.getColumns().clear();
            list.getColumns().addAll(columns);
        }
        return columns;
    }

    /** The columns the resource designs (empty when it has none). */
    public static List<AbstractReportColumn> designedColumns(FormMeta meta) {
        return columns(meta, meta.extra.getJSONArray("columns"));
    }

    private static List<AbstractReportColumn> columns(FormMeta meta, JSONArray items) {
        List<AbstractReportColumn> out = new ArrayList<>();
        if (items == null) {
            return out;
        }
        for (Object item : items) {
            if (item instanceof JSONObject && ((JSONObject) item).containsKey("children")) {
                JSONObject g = (JSONObject) item;
                ReportColumnGroup group = new ReportColumnGroup();
                group.setFieldKey(g.getString("key"));
                group.setCaption(caption(meta, g.getString("key"), g.getString("caption")));
                group.setHide(g.getBooleanValue("hide"));
                group.getChildren().addAll(columns(meta, g.getJSONArray("children")));
                out.add(group);
            } else if (item instanceof JSONObject) {
                out.add(column(meta, ((JSONObject) item).getString("key"), (JSONObject) item));
            } else {
                out.add(column(meta, String.valueOf(item), null));
            }
        }
        return out;
    }

    private static ReportColumn column(FormMeta meta, String key, JSONObject spec) {
        ReportColumn c = new ReportColumn();
        c.setFieldKey(key);
        c.setCaption(caption(meta, key, spec == null ? null : spec.getString("caption")));
        JSONArray links = meta.extra.getJSONArray("hyperlinks");
        c.setHyperlink(links != null && links.contains(key));
        if (spec != null) {
            c.setHide(spec.getBooleanValue("hide"));
            c.setHyperlink(c.isHyperlink() || spec.getBooleanValue("hyperlink"));
            c.setScale(spec.getInteger("scale"));
            if (spec.containsKey("width")) {
                c.setWidth(new LocaleString(spec.getString("width")));
            }
        }
        return c;
    }

    private static LocaleString caption(FormMeta meta, String key, String caption) {
        String text = caption != null ? caption : meta.captions.get(key);
        return text == null ? null : new LocaleString(text);
    }

    /** The platform's own summary of the filter: "caption: value" of each filled field of "showFilterFields". */
    private String filterSummary() {
        JSONArray fields = meta.extra.getJSONArray("showFilterFields");
        List<String> parts = new ArrayList<>();
        if (fields != null) {
            for (Object f : fields) {
                String key = String.valueOf(f);
                Object v = model.getValue(key);
                if (v == null || "".equals(v) || (v instanceof DynamicObjectCollection && ((DynamicObjectCollection) v).isEmpty())) {
                    continue;
                }
                parts.add(meta.captions.getOrDefault(key, key) + ": " + show(v));
            }
        }
        return String.join(";  ", parts);
    }

    /** The last query's table as plain lines: the shown columns, the hidden ones, then each row's cell texts. */
    public List<String> table() {
        List<String> out = new ArrayList<>();
        if (!queried) {
            out.add("no query has run");
            return out;
        }
        ReportList list = getReportList();
        List<String> shown = new ArrayList<>();
        List<String> hidden = new ArrayList<>();
        List<ReportColumn> visible = new ArrayList<>();
        collect(list.getShownColumns(), "", false, shown, hidden, visible);
        out.add("columns: " + String.join(" | ", shown));
        if (!hidden.isEmpty()) {
            out.add("hidden: " + String.join(", ", hidden));
        }
        for (int r = 0; r < list.getRows().size(); r++) {
            List<String> cells = new ArrayList<>();
            for (ReportColumn c : visible) {
                cells.add(list.getText(r, c.getFieldKey()));
            }
            out.add("row " + r + ": " + String.join(" | ", cells));
        }
        return out;
    }

    private static void collect(List<AbstractReportColumn> columns, String prefix, boolean hiddenGroup,
                                List<String> shown, List<String> hidden, List<ReportColumn> visible) {
        for (AbstractReportColumn c : columns) {
            String name = prefix + c.getFieldKey();
            if (c instanceof ReportColumnGroup) {
                collect(((ReportColumnGroup) c).getChildren(), name + "/", hiddenGroup || c.isHide(), shown, hidden, visible);
            } else if (hiddenGroup || c.isHide()) {
                hidden.add(name);
            } else {
                shown.add(name + (c.getCaption() == null ? "" : " (" + c.getCaption() + ")"));
                visible.add((ReportColumn) c);
            }
        }
    }
}
