// Part of the stand-in for the Kingdee Cosmic platform: a list page over an entity. Resource keys (forms/<id>.json):
//   "entity": the listed entity (else the shown ListShowParameter's bill form id, else the form id),
//   "columns": {"key": "field|link|dynamic"} (a field column, a field column with a hyperlink, a dynamic text
//              column; default: a field column per "fields" key, else id, number, name),
//   "billform": the bill form a row or "new" opens (default: the entity), "list": the grid's key (default "billlistap"),
//   "orderby": "field [desc], ...", "tree": {"root": "root node id", "field": "the rows' group field"}.
// Opening: filterContainerInit, then setFilter gathers the QFilters (the shown parameter's, the filter panel's
// values, the tree node's), the rows are queried from the store and every cell goes through packageData.
// A list opened as a selector (lookup) starts with the rows the opener chose selected; closing it returns them.
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements Operating {

    private String entity;
    private String listKey;
    private final List<AbstractColumnDesc> columns = new ArrayList<>();
    private final List<CommonFilterColumn> filterColumns = new ArrayList<>();
    private final Map<String, Object> filterValues = new LinkedHashMap<>();
    private final List<DynamicObject> rows = new ArrayList<>();
    private final List<List<String>> cells = new ArrayList<>();
    private final TreeModel tree = new TreeModel();

    /** A list page with no resource of its own, as the platform's selector lists ("bos_listf7"...). */
    public static ListView openWithoutResource(ListShowParameter parameter, FormView parent) {
        FormMeta meta = new FormMeta();
        meta.id = parameter.getFormId();
        meta.view = ListView.class.getName();
        return (ListView) open(meta, parameter, parent);
    }

    @Override
    protected void init(FormMeta meta, FormShowParameter parameter, FormView parent) {
        String billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        entity = meta.entity != null ? meta.entity : billFormId != null ? billFormId : meta.id;
        listKey = meta.extra.getString("list") == null ? "billlistap" : meta.extra.getString("list");
        meta.controls.putIfAbsent(listKey, BillList.class.getName());
        JSONObject cols = meta.extra.getJSONObject("columns");
        if (cols != null) {
            for (String key : cols.keySet()) {
                String kind = cols.getString(key);
                columns.add("dynamic".equals(kind) ? new DynamicTextColumnDesc(key) : new ColumnDesc(key, "link".equals(kind)));
            }
        } else if (!meta.fields.isEmpty()) {
            meta.fields.keySet().forEach(k -> columns.add(new ColumnDesc(k, false)));
        } else {
            for (String k : new String[]{"id", "number", "name"}) {
                columns.add(new ColumnDesc(k, false));
            }
        }
        JSONObject t = meta.extra.getJSONObject("tree");
        tree.root = new TreeNode(t == null || t.getString("root") == null ? "root" : t.getString("root"), "root");
        tree.field = t == null ? null : t.getString("field");
        tree.current = tree.root.getId();
        super.init(meta, parameter, parent);
    }

    /** The list has no new data: it builds its filter panel and loads its rows. */
    @Override
    protected void createData() {
        FilterContainerInitArgs args = new FilterContainerInitArgs();
        for (AbstractListPlugin p : listPlugins()) {
            p.filterContainerInit(args);
        }
        filterColumns.addAll(args.getFilterColumns());
        for (CommonFilterColumn c : filterColumns) {
            if (!c.getDefaultValues().isEmpty()) {
                filterValues.put(c.getFieldName(), new ArrayList<>(c.getDefaultValues()));
            }
        }
        if (parameter instanceof ListShowParameter) {
            List<Object> pks = new ArrayList<>();
            ((ListShowParameter) parameter).getListSelectedRowCollection().forEach(r -> pks.add(r.getPrimaryKeyValue()));
            getBillList().selectPks(pks);
        }
        reload();
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> out = new ArrayList<>();
        for (IFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                out.add((AbstractListPlugin) p);
            }
        }
        return out;
    }

    public BillList getBillList() {
        return getControl(listKey);
    }

    public String getListKey() {
        return listKey;
    }

    public ITreeModel getTreeModel() {
        return tree;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public DynamicObject rowByPk(Object pk) {
        for (DynamicObject r : rows) {
            if (pk != null && Values.compare(r.getPkValue(), pk) == 0) {
                return r;
            }
        }
        return DataStore.get().findById(pk);
    }

    /** A filter panel value set by the user: one value, or several. */
    public void setFilterValue(String field, List<String> values) {
        if (values.isEmpty()) {
            filterValues.remove(field);
        } else {
            filterValues.put(field, values.size() == 1 ? values.get(0) : values);
        }
        record("filter " + field + " = " + show(filterValues.get(field)));
        reload();
    }

    /** The user picks a node of the group tree. */
    public void selectTreeNode(String id) {
        tree.current = id;
        record("tree node " + id);
        reload();
    }

    /** Queries the rows again: setFilter, the store, then packageData per cell. */
    public void reload() {
        List<QFilter> filters = new ArrayList<>();
        if (parameter instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) parameter).getListFilterParameter().all());
        }
        filterValues.forEach((field, v) -> filters.add(v instanceof List ? new QFilter(field, "in", v) : new QFilter(field, "=", v)));
        if (tree.field != null && !tree.root.getId().equals(tree.current)) {
            filters.add(new QFilter(tree.field, "=", tree.current));
        }
        SetFilterEvent e = new SetFilterEvent(this, filters);
        for (AbstractListPlugin p : listPlugins()) {
            p.setFilter(e);
        }
        rows.clear();
        rows.addAll(Query.find(entity, e.getQFilters().toArray(new QFilter[0])));
        Query.sort(rows, meta.extra.getString("orderby"));
        cells.clear();
        for (DynamicObject row : rows) {
            List<String> line = new ArrayList<>();
            for (AbstractColumnDesc c : columns) {
                PackageDataEvent pe = new PackageDataEvent(c, row, c.cellValue(row));
                for (AbstractListPlugin p : listPlugins()) {
                    p.packageData(pe);
                }
                Object v = pe.getFormatValue();
                line.add(show(v instanceof Object[] ? (((Object[]) v).length == 0 ? null : ((Object[]) v)[0]) : v));
            }
            cells.add(line);
        }
        List<String> shownFilters = new ArrayList<>();
        e.getQFilters().forEach(f -> shownFilters.add(String.valueOf(f)));
        record("list " + entity + ": " + rows.size() + " rows" + (shownFilters.isEmpty() ? "" : " where " + String.join(" and ", shownFilters)));
    }

    /** The rows as shown: a header line of column keys, then one line per row. */
    public List<String> printRows() {
        List<String> out = new ArrayList<>();
        List<String> head = new ArrayList<>();
        columns.forEach(c -> head.add(c.getKey()));
        out.add("#  | " + String.join(" | ", head));
        for (int i = 0; i < cells.size(); i++) {
            List<String> line = new ArrayList<>();
            cells.get(i).forEach(s -> line.add("null".equals(s) ? "" : s));
            out.add(i + "  | " + String.join(" | ", line));
        }
        return out;
    }

    /** The user clicks the hyperlink cell of a row: billListHyperLinkClick, then (unless cancelled) the row's bill opens. */
    public void linkClick(String field, int row) {
        BillList list = getBillList();
        list.setCurrentRow(row);
        DynamicObject data = row >= 0 && row < rows.size() ? rows.get(row) : null;
        record("link " + field + "[" + row + "]");
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(list, field, row, data));
        for (AbstractListPlugin p : listPlugins()) {
            p.billListHyperLinkClick(args);
        }
        if (!args.isCancel() && data != null) {
            showForm(billParameter(data.getPkValue(), BillOperationStatus.EDIT));
        }
    }

    private BillShowParameter billParameter(Object pk, BillOperationStatus status) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(meta.extra.getString("billform") == null ? entity : meta.extra.getString("billform"));
        p.setPkId(pk);
        p.setBillStatus(status);
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return p;
    }

    /** What a selector list gives back when it closes: its selected rows, or null when none is selected. */
    public ListSelectedRowCollection selectedForReturn() {
        ListSelectedRowCollection rows = getBillList().getSelectedRows();
        return rows.isEmpty() ? null : rows;
    }

    public static ListSelectedRow selectedRow(Object pk, DynamicObject row) {
        ListSelectedRow r = new ListSelectedRow(pk);
        if (row != null) {
            r.setNumber(row.getString("number"));
            r.setName(row.getString("name"));
        }
        return r;
    }

    /** List operations work on the selected rows. */
    @Override
    public void operate(FormOperate op, OperationResult result) {
        ListSelectedRowCollection selected = getBillList().getSelectedRows();
        String kind = Operations.kindOf(op);
        switch (kind) {
            case "new":
                showForm(billParameter(null, BillOperationStatus.ADDNEW));
                break;
            case "refresh":
                reload();
                break;
            case "enable":
            case "disable": {
                String field = op.getField() == null ? "enable" : op.getField();
                for (ListSelectedRow r : selected) {
                    DynamicObject row = DataStore.get().find(entity, r.getPrimaryKeyValue());
                    if (row != null) {
                        row.set(field, "enable".equals(kind) ? "1" : "0");
                        DataStore.get().save(row);
                        result.getSuccessPkIds().add(row.getPkValue());
                    }
                }
                record(kind + " " + result.getSuccessPkIds());
                reload();
                break;
            }
            case "delete":
                for (ListSelectedRow r : selected) {
                    DynamicObject row = DataStore.get().find(entity, r.getPrimaryKeyValue());
                    if (row != null) {
                        DataStore.get().delete(entity, row);
                        result.getSuccessPkIds().add(row.getPkValue());
                    }
                }
                record("deleted " + result.getSuccessPkIds());
                getBillList().clearSelection();
                reload();
                break;
            default:
                selected.forEach(r -> result.getSuccessPkIds().add(r.getPrimaryKeyValue()));
        }
    }

    /** The group tree beside the list. */
    private static final class TreeModel implements ITreeModel {
        TreeNode root;
        String field;
        String current;

        @Override
        public Object getCurrentNodeId() {
            return current;
        }

        @Override
        public TreeNode getRoot() {
            return root;
        }
    }
}
