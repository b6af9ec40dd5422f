// Part of the stand-in for the Kingdee Cosmic platform: the runner that plays the platform's part. It loads data
// files, opens forms by id and plays typed steps from a scenario file, one step a line ("#" starts a comment):
//   user <id> | org <id>                  current user and org (RequestContext)
//   data <file.json>                      load a data file (beside the scenario, or a classpath resource)
//   open <formId> [{custom params json}]  open a form as a main page
//   card <formId>                         open a card form inside the current page (its parent view)
//   goto <formId> | back                  move to the newest page of that form / to the parent page
//   set <field> <value> [row]             set a field as the user does (fires propertyChanged)
//                                         (a multi-basedata field: ids separated by commas)
//   click <control> | item <toolbar> <item>   click a control / a toolbar item
//   event <control> <eventName> [args]    a custom event from a control
//   answer <Yes|No|Cancel|OK>             answer the open confirmation
//   print                                 the page's fields and cache
//   query                                 a report page: run its search (as its search button), then print the
//                                         table: "columns: key (caption) | ...", "hidden: ...", "row N: cell | ..."
//                                         (each cell's text after packageData; nothing more if the search stopped)
//   table                                 a report page: print the last query's table again, without querying
//   link <field> <row>                    a report page: click the hyperlink cell of that column in that row (0-based)
//   chartclick <chart> <name> [series]    click a chart's data point: a ChartClickEvent (name = category or item
//                                         name, series name) to the chart's click listeners
//   listbox <control> <itemId>            pick an item of a list box (ListboxEvent to its listeners)
//   mq <queue> [topic|-] <json>           deliver a message (the JSON text is the body) to the queue: a new consumer
//                                         of the class that the app's subscription (mq.properties on the classpath,
//                                         "<queue>=<consumer class>") names for it gets it; prints how the consumer
//                                         settled it (ack / deny / discard / none), or that no consumer is subscribed
//   invoke <app> <service> <method> [json array of args]
//                                         call a registered business service (DispatchServiceHelper); prints
//                                         the result or the failure
//   charts                                what the page's charts, custom controls, list boxes, wizards, drop-downs
//                                         hold (series with data, axes with categories, data sent, items, steps)
//   print                                 the page's fields and cache (a list: its rows; a bill: also its entries' rows)
//   openbill <formId> [pk]                open a bill as a main page: new, or the stored row with that primary key
//   openlist <formId>                     open a list as a main page; prints its rows with their formatted cells
//   op <operationKey>                     run an operation on the current page (save, refresh, enable, donothing...);
//                                         prints its result (and a list's rows again)
//   selectrows <entryOrList> <row,...>    select rows (0-based) of an entry grid / card entry, or of the list
//   linkrow <field> <row>                 click the hyperlink cell of a list row, or of an entry row
//   cellclick <field> <row> [double]      click (or double-click) a cell of an entry row
//   newrow <entry>                        add a row to an entry (a sub-entry: under its parent's current row)
//   close [returnDataJson]                close the current child page (or the newest page it opened) and go back
//                                         to its parent, whose close callback gets the data: a list returns its
//                                         selected rows, or the JSON: an array of primary keys becomes selected
//                                         rows, an object a map
//   filter <field> [value,...]            set a list's filter panel value (several values: a list) and reload
//   treenode <id>                         pick a node of the list's group tree and reload
//   delrow <entry> <row>                  delete a row of an entry (as its toolbar's delete button)
//   filterrow <grid> <field> <op> [value,...]   add a row to a filter grid's condition (op as QFilter: = != > like...)
//   show <formId> [{custom params json}]  the current page shows a form as its child page (as a menu entry or a
//                                         link of that page opens it) and the new page becomes current
//   rows <entity> [field,...] [f=v]       the stored rows of an entity (those whose field f is v; all fields when none
//                                         are named, an entry as its rows' values), one line a row
//                                         (entry fields as "entry.field" give a line per entry row)
//   cache <key> [value]                   put a value into the current page's cache (what a missing plug-in of
//                                         the page would keep there), or remove it
//   import <formId> <json array of rows>  import the rows (row numbers from 1) into the bill through the import
//                                         plug-in its resource names ("importplugin"); prints the log and the
//                                         primary keys stored
// A KDBizException a step raises is shown on the current page as an error, as the platform does.
// After each step it prints what changed, in plain text.
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.chart.Chart;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.mq.MessageConsumer;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class Runner {

    /** The app's MQ subscriptions: "<queue>=<consumer class>". */
    public static final String MQ_SUBSCRIPTIONS = "mq.properties";

    private Path base = Paths.get(".");
    private FormView current;
    private int messageSeq;

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: Runner <scenario file>");
            System.exit(2);
        }
        Path scenario = Paths.get(args[0]);
        Runner runner = new Runner();
        runner.base = scenario.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(scenario, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            for (String out : runner.step(line)) {
                System.out.println("  " + out);
            }
        }
    }

    /** A runner on a fresh platform: the store holds just the data resources named, the record is empty. */
    public static Runner start(String... dataResources) throws IOException {
        DataStore.get().clear();
        Recorder.clear();
        for (String data : dataResources) {
            DataStore.get().loadResource(data);
        }
        return new Runner();
    }

    public FormView current() {
        return current;
    }

    /** Plays one step and gives back what changed. */
    public List<String> step(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String verb = words[0];
        String rest = words.length > 1 ? words[1].trim() : "";
        List<String> extra = new ArrayList<>();
        try {
            play(verb, rest, extra);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (KDBizException e) {
            current.record("error: " + e.getMessage());
        }
        List<String> out = Recorder.fresh();
        out.addAll(extra);
        return out;
    }

    private void play(String verb, String rest, List<String> out) throws IOException {
        String[] a = rest.split("\\s+");
        switch (verb) {
            case "user":
                RequestContext.get().setUserId(Long.parseLong(rest));
                break;
            case "org":
                RequestContext.get().setOrgId(Long.parseLong(rest));
                break;
            case "data":
                Path file = base.resolve(rest);
                if (Files.exists(file)) {
                    DataStore.get().load(file);
                } else {
                    DataStore.get().loadResource(rest);
                }
                out.add("loaded " + rest);
                break;
            case "open":
                current = FormView.open(formParameter(a[0], rest), null);
                break;
            case "card":
                current = current.openCard(a[0]);
                break;
            case "goto":
                current = newest(current, a[0]);
                break;
            case "back":
                current = (FormView) current.getParentView();
                break;
            case "set":
                if (a.length > 2) {
                    current.getModel().setValue(a[0], a[1], Integer.parseInt(a[2]));
                } else {
                    current.getModel().setValue(a[0], a.length > 1 ? a[1] : null);
                }
                break;
            case "click":
                current.getControl(a[0]).fireClick();
                break;
            case "item":
                current.getControl(a[0]).fireItemClick(a[1]);
                break;
            case "event": {
                Control c = current.getControl(a[0]);
                String args = a.length > 2 ? rest.split("\\s+", 3)[2] : null;
                CustomEventArgs e = new CustomEventArgs(c, a[0], a.length > 1 ? a[1] : null, args);
                current.getPlugins().forEach(p -> p.customEvent(e));
                break;
            }
            case "answer":
                current.answer(MessageBoxResult.valueOf(a[0]));
                break;
            case "print":
                if (current instanceof ListView) {
                    out.addAll(((ListView) current).printRows());
                } else {
                    for (String key : current.getMeta().fields.keySet()) {
                        out.add(key + " = " + FormView.show(current.getModel().getValue(key)));
                    }
                }
                if (current instanceof BillView) {
                    out.addAll(entryRows(current));
                }
                current.getPageCacheImpl().all().forEach((k, v) -> out.add("cache " + k + " = " + v));
                break;
            case "query":
                if (report().search()) {
                    out.addAll(report().table());
                }
                break;
            case "table":
                out.addAll(report().table());
                break;
            case "link":
                report().getReportList().clickHyperlink(a[0], Integer.parseInt(a[1]));
                break;
            case "chartclick": {
                String series = a.length > 2 ? rest.split("\\s+", 3)[2] : null;
                ((Chart) current.getControl(a[0])).fireChartClick(a[1], series);
                break;
            }
            case "listbox":
                ((Listbox) current.getControl(a[0])).fireListboxClick(a[1]);
                break;
            case "mq": {
                String[] w = rest.split("\\s+", 3);
                String topic = null;
                String body = rest.substring(w[0].length()).trim();
                if (w.length > 1 && !w[1].startsWith("{") && !w[1].startsWith("[")) {
                    topic = "-".equals(w[1]) ? null : w[1];
                    body = w.length > 2 ? w[2] : "";
                }
                String cls = DispatchServiceHelper.registered(MQ_SUBSCRIPTIONS, w[0]);
                if (cls == null) {
                    out.add("[mq] no consumer is subscribed to queue " + w[0] + " in any " + MQ_SUBSCRIPTIONS);
                    break;
                }
                MessageConsumer consumer;
                try {
                    consumer = (MessageConsumer) Class.forName(cls).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create consumer " + cls, e);
                }
                String messageId = "msg-" + (++messageSeq);
                Recorder.add("[mq] " + messageId + " to queue " + w[0] + (topic == null ? "" : " on " + topic) + ", "
                        + consumer.getClass().getSimpleName() + ": " + body);
                RecordingAcker acker = new RecordingAcker();
                consumer.onMessage(body, messageId, false, acker);
                if (acker.outcome(messageId) == null) {
                    out.add("[mq] " + messageId + " not settled");
                }
                break;
            }
            case "invoke": {
                String[] w = rest.split("\\s+", 4);
                Object[] args = w.length > 3 ? JSON.parseArray(w[3]).toArray() : new Object[0];
                try {
                    Object result = DispatchServiceHelper.invokeBizService("taxc", w[0], w[1], w[2], args);
                    out.add("result = " + FormView.show(result));
                } catch (RuntimeException e) {
                    out.add("failed: " + e);
                }
                break;
            }
            case "charts": {
                boolean any = false;
                for (Control c : current.controls.values()) {
                    if (c instanceof Described) {
                        out.addAll(((Described) c).describe());
                        any = true;
                    }
                }
                if (!any) {
                    out.add("no charts or custom controls on " + current.getMeta().id);
                }
                break;
            }
            case "openbill": {
                BillShowParameter p = new BillShowParameter();
                p.setFormId(a[0]);
                if (a.length > 1) {
                    p.setPkId(Long.parseLong(a[1]));
                    p.setBillStatus(BillOperationStatus.EDIT);
                    p.setStatus(OperationStatus.EDIT);
                }
                current = FormView.open(p, null);
                break;
            }
            case "openlist": {
                ListShowParameter p = new ListShowParameter();
                p.setFormId(a[0]);
                current = FormView.open(p, null);
                extraRows(out);
                break;
            }
            case "op": {
                OperationResult result = Operations.run(current, a[0]);
                if (result != null) {
                    out.add("result: " + (result.isSuccess() ? "success" : "failure") + " " + FormView.show(result.getSuccessPkIds()));
                }
                extraRows(out);
                break;
            }
            case "selectrows": {
                List<Integer> rows = new ArrayList<>();
                if (a.length > 1) {
                    for (String r : a[1].split(",")) {
                        rows.add(Integer.parseInt(r.trim()));
                    }
                }
                if (current instanceof ListView && a[0].equals(((ListView) current).getListKey())) {
                    ((ListView) current).getBillList().select(rows);
                } else {
                    EntryGrid grid = current.getControl(a[0]);
                    grid.selectRowsChanged(rows, null);
                }
                break;
            }
            case "linkrow":
                if (current instanceof ListView) {
                    ((ListView) current).linkClick(a[0], Integer.parseInt(a[1]));
                } else {
                    EntryGrid grid = current.getControl(current.getMeta().entryOf(a[0]));
                    grid.fireHyperLinkClick(a[0], Integer.parseInt(a[1]));
                }
                break;
            case "cellclick": {
                EntryGrid grid = current.getControl(current.getMeta().entryOf(a[0]));
                grid.fireCellClick(a[0], Integer.parseInt(a[1]), a.length > 2 && "double".equals(a[2]));
                break;
            }
            case "newrow":
                out.add("row " + current.getModel().createNewEntryRow(a[0]));
                break;
            case "close": {
                FormView child = current.getParentView() != null ? current : newestOpenChild(current);
                if (child == null) {
                    throw new IllegalStateException("no child page to close");
                }
                if (!rest.isEmpty()) {
                    child.setReturnData(returnData(child, rest));
                } else if (child instanceof ListView) {
                    child.setReturnData(((ListView) child).selectedForReturn());
                }
                current = (FormView) child.getParentView();
                child.close();
                break;
            }
            case "filter": {
                List<String> values = new ArrayList<>();
                if (a.length > 1) {
                    for (String v : a[1].split(",")) {
                        values.add(v.trim());
                    }
                }
                ((ListView) current).setFilterValue(a[0], values);
                extraRows(out);
                break;
            }
            case "treenode":
                ((ListView) current).selectTreeNode(a[0]);
                extraRows(out);
                break;
            case "delrow":
                current.getModel().deleteEntryRow(a[0], Integer.parseInt(a[1]));
                break;
            case "filterrow": {
                FilterGrid grid = current.getControl(a[0]);
                List<Object> values = new ArrayList<>();
                if (a.length > 3) {
                    values.addAll(Arrays.asList(a[3].split(",")));
                }
                grid.getFilterGridState().getFilterCondition().getFilterRow().add(new SimpleFilterRow(a[1], a[2], values));
                Recorder.add("[" + current.getMeta().id + "] " + a[0] + ": filter row " + a[1] + " " + a[2] + " " + values);
                break;
            }
            case "show":
                current.showForm(formParameter(a[0], rest));
                current = current.getShownViews().get(current.getShownViews().size() - 1);
                break;
            case "rows": {
                QFilter[] where = a.length > 2 ? new QFilter[]{new QFilter(a[2].split("=")[0], "=", a[2].split("=", 2)[1])} : null;
                Set<String> fields = new LinkedHashSet<>();
                DataStore.get().table(a[0]).forEach(r -> fields.addAll(r.values().keySet()));
                for (DynamicObject row : Query.query(a[0], a.length > 1 ? a[1] : String.join(",", fields), where, null)) {
                    List<String> cells = new ArrayList<>();
                    row.values().forEach((k, v) -> cells.add(k + "=" + (v instanceof DynamicObjectCollection
                            ? ((DynamicObjectCollection) v).stream().map(DynamicObject::values).collect(Collectors.toList()) : FormView.show(v))));
                    out.add(a[0] + " " + String.join(", ", cells));
                }
                break;
            }
            case "cache":
                current.getPageCache().put(a[0], a.length > 1 ? a[1] : null);
                break;
            case "import": {
                String cls = FormMeta.load(a[0]).extra.getString("importplugin");
                BatchImportPlugin plugin;
                try {
                    plugin = (BatchImportPlugin) Class.forName(cls).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create import plug-in " + cls, e);
                }
                plugin.setBillFormId(a[0]);
                JSONArray rows = JSON.parseArray(rest.substring(a[0].length()).trim());
                List<ImportBillData> data = new ArrayList<>();
                for (int i = 0; i < rows.size(); i++) {
                    data.add(new ImportBillData(rows.getJSONObject(i), i + 1, i + 1));
                }
                ImportLogger logger = new ImportLogger();
                List<Object> pks = plugin.importRows(data, logger);
                out.addAll(logger.getMessages());
                out.add("stored " + FormView.show(pks));
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step: " + verb);
        }
    }

    /** A form's show parameter with the custom parameters written after its id (JSON), if any. */
    @SuppressWarnings("unchecked")
    private static FormShowParameter formParameter(String formId, String rest) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        String params = rest.substring(formId.length()).trim();
        if (!params.isEmpty()) {
            p.setCustomParams(JSON.parseObject(params, Map.class));
        }
        return p;
    }

    private ReportView report() {
        if (!(current instanceof ReportView)) {
            throw new IllegalStateException("the current page is not a report: " + current.getMeta().id);
        }
        return (ReportView) current;
    }

    private void extraRows(List<String> out) {
        if (current instanceof ListView) {
            out.addAll(((ListView) current).printRows());
        }
    }

    /** The rows of a bill's entries, one line a row. */
    private static List<String> entryRows(FormView view) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : view.getMeta().entries.entrySet()) {
            DynamicObjectCollection rows = view.getModel().getEntryEntity(e.getKey());
            for (int i = 0; i < rows.size(); i++) {
                List<String> cells = new ArrayList<>();
                for (String field : e.getValue().keySet()) {
                    if (!field.startsWith("$") && !view.getMeta().entries.containsKey(field)) {
                        cells.add(field + "=" + FormView.show(view.getModel().getValue(field, i)));
                    }
                }
                out.add(e.getKey() + "[" + i + "] " + String.join(", ", cells));
            }
        }
        return out;
    }

    /** The newest page the view showed that is still open. */
    private static FormView newestOpenChild(FormView view) {
        List<FormView> shown = view.getShownViews();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).isClosed()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Return data from JSON: for a list, an array of primary keys becomes selected rows; an object becomes a map. */
    @SuppressWarnings("unchecked")
    private static Object returnData(FormView child, String json) {
        Object v = JSON.parse(json);
        if (v instanceof JSONArray && child instanceof ListView) {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            for (Object pk : (JSONArray) v) {
                Object key = pk instanceof Integer ? Long.valueOf((Integer) pk) : pk;
                rows.add(ListView.selectedRow(key, ((ListView) child).rowByPk(key)));
            }
            return rows;
        }
        if (v instanceof JSONObject) {
            return new LinkedHashMap<String, Object>((Map<String, Object>) v);
        }
        return v;
    }

    /** The newest page of the form among the view, the pages it showed and its cards, depth first. */
    private static FormView newest(FormView view, String formId) {
        FormView found = newestBelow(view, formId);
        if (found == null && view.getParentView() != null) {
            return newest((FormView) view.getParentView(), formId);
        }
        return found;
    }

    private static FormView newestBelow(FormView view, String formId) {
        FormView found = view.getMeta().id.equals(formId) ? view : null;
        List<FormView> children = new ArrayList<>(view.getShownViews());
        children.addAll(view.getCards());
        for (FormView child : children) {
            FormView f = newestBelow(child, formId);
            if (f != null) {
                found = f;
            }
        }
        return found;
    }
}
