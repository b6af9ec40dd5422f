// Part of the stand-in for the Kingdee Cosmic platform: an open form page. It creates the plug-ins its resource
// file names, runs the platform's open sequence, and records what the plug-ins do to it (values, cache,
// notifications, confirmations, forms shown, controls).
package kd.bos.host;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;

public class FormView implements IFormView {

    private static int pageSeq;

    protected FormMeta meta;
    protected FormShowParameter parameter;
    protected FormView parent;
    protected DataModel model;
    protected PageCache pageCache;
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    protected final Map<String, Control> controls = new LinkedHashMap<>();
    protected final Map<String, Boolean> visible = new LinkedHashMap<>();
    protected final List<FormView> shown = new ArrayList<>();
    protected final List<FormShowParameter> shownParameters = new ArrayList<>();
    protected final List<FormView> cards = new ArrayList<>();
    protected ConfirmCallBackListener pendingConfirm;
    protected Object returnData;
    protected boolean closed;
    protected OperationStatus status;

    /** Opens a form as the platform does: a main page when parent is null, else a child of the parent. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        return open(FormMeta.load(parameter.getFormId()), parameter, parent);
    }

    /** Opens a form described by the given metadata. */
    public static FormView open(FormMeta meta, FormShowParameter parameter, FormView parent) {
        try {
            FormView view = (FormView) Class.forName(meta.view).getDeclaredConstructor().newInstance();
            view.init(meta, parameter, parent);
            view.openSequence();
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create view " + meta.view, e);
        }
    }

    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter, null);
    }

    protected void init(FormMeta meta, FormShowParameter parameter, FormView parent) {
        this.meta = meta;
        this.parameter = parameter;
        this.parent = parent;
        this.status = parameter.getStatus();
        if (parameter.getPageId() == null) {
            parameter.setPageId(meta.id + "-" + (++pageSeq));
        }
        this.pageCache = new PageCache(this);
        for (String cls : meta.plugins) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(cls).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + cls, e);
            }
        }
        this.model = new DataModel(this, meta);
    }

    /** The platform's open sequence. */
    protected void openSequence() {
        record("open " + meta.id + (parameter.getCustomParams().isEmpty() ? "" : " " + show(parameter.getCustomParams())));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        plugins.forEach(p -> p.preOpenForm(pre));
        plugins.forEach(IFormPlugin::initialize);
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.registerListener(e));
        createData();
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
    }

    /** New data, or the bound row loaded; a bill or list view does its own. */
    protected void createData() {
        EventObject e = new EventObject(this);
        model.setInitializing(true);
        try {
            plugins.forEach(p -> p.afterCreateNewData(e));
        } finally {
            model.setInitializing(false);
        }
    }

    /** Runs the creation again, as the client does when a grid container re-creates its cards: new controls,
     *  listeners registered again, new data. */
    public void refreshCard() {
        controls.clear();
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.registerListener(e));
        model.createNewData();
        createData();
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
    }

    public void record(String what) {
        Recorder.add("[" + meta.id + "] " + what);
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public FormMeta getMeta() {
        return meta;
    }

    public List<FormView> getShownViews() {
        return shown;
    }

    public List<FormShowParameter> getShownParameters() {
        return shownParameters;
    }

    public List<FormView> getCards() {
        return cards;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    public PageCache getPageCacheImpl() {
        return pageCache;
    }

    /** Opens a card form inside this page (its parent view is this one), as the platform fills a grid container. */
    public FormView openCard(String formId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        FormView card = open(p, this);
        cards.add(card);
        return card;
    }

    /** The user answers the pending confirmation. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        if (listener == null) {
            throw new IllegalStateException("no confirmation is open");
        }
        record("answer " + result);
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return meta.entity == null ? meta.id : meta.entity;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends FormShowParameter> T getFormShowParameter() {
        return (T) parameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            String cls = meta.controls.getOrDefault(key, Control.class.getName());
            try {
                c = (Control) Class.forName(cls).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create control " + cls, e);
            }
            c.setKey(key);
            c.setView(this);
            controls.put(key, c);
        }
        return (T) c;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> cls) {
        if (cls == IPageCache.class) {
            return (T) pageCache;
        }
        if (cls == IClientViewProxy.class) {
            return (T) (IClientViewProxy) this::invokeControlMethod;
        }
        throw new IllegalArgumentException("no service " + cls.getName() + " in the stand-in");
    }

    private void invokeControlMethod(String key, String methodName, Object... args) {
        record(key + "." + methodName + show(Arrays.asList(args)));
        if ("trigger".equals(methodName)) {
            for (FormView card : cards) {
                card.refreshCard();
            }
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
        record("visible " + String.join(",", keys) + " = " + visible);
    }

    /**
     * Only recorded here, as is the row overload below; the platform also enables or locks the
     * controls on the client.
     */
    @Override
    public void setEnable(Boolean enable, String... keys) {
        record("enable " + String.join(",", keys) + " = " + enable);
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        record("enable " + String.join(",", keys) + "[" + row + "] = " + enable);
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
        record("status = " + status);
    }

    /**
     * This, the other notifications and showMessage are only recorded here; the platform displays
     * them to the user.
     */
    @Override
    public void showTipNotification(String msg) {
        record("tip: " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        record("error: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        record("success: " + msg);
    }

    @Override
    public void showMessage(String msg) {
        record("message: " + msg);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        pendingConfirm = listener;
        record("confirm (" + options + "): " + msg);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener listener) {
        showConfirm(msg + (detail == null || detail.isEmpty() ? "" : " / " + detail), options, listener);
    }

    /** Shows a form: its custom parameters travel as JSON, as between the platform's pages (a Date arrives as text).
     *  A list or bill with no resource opens as a plain list / bill page over its entity (a selector list, a bill
     *  of another app), so that the runner can select in it and close it. */
    @Override
    @SuppressWarnings("unchecked")
    public void showForm(FormShowParameter parameter) {
        Map<String, Object> carried = JSON.parseObject(JSON.toJSONStringWithDateFormat(parameter.getCustomParams(), "yyyy-MM-dd HH:mm:ss"), Map.class);
        parameter.setCustomParams(carried);
        shownParameters.add(parameter);
        record("show form " + parameter.getFormId() + " (" + parameter.getOpenStyle().getShowType() + ") " + show(carried));
        if (FormMeta.exists(parameter.getFormId())) {
            shown.add(open(parameter, this));
        } else if (parameter instanceof ListShowParameter) {
            shown.add(ListView.openWithoutResource((ListShowParameter) parameter, this));
        } else if (parameter instanceof BillShowParameter) {
            shown.add(BillView.openWithoutResource((BillShowParameter) parameter, this));
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
        record("return data " + show(data));
    }

    @Override
    public void setReturnData(Object data) {
        this.returnData = data;
    }

    /** Closes the page; the parent's close callback gets the returned data. */
    @Override
    public void close() {
        closed = true;
        record("close");
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(parent, callBack.getActionId(), returnData));
        }
    }

    /**
     * Only recorded; the platform pushes the model's current value for this control to the client.
     */
    @Override
    public void updateView(String key) {
        record("update view " + key);
    }

    /**
     * Only recorded; the platform applies the changed metadata to the control on the client.
     */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        record("update metadata " + key + " " + show(metadata));
    }

    /**
     * Empty here; the platform sends the given view's queued client actions with the current
     * response.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** Plain text of a value for the record. */
    public static String show(Object v) {
        if (v instanceof Date) {
            String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
            return s.endsWith(" 00:00:00") ? s.substring(0, 10) : s;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof DynamicObjectCollection) {
            List<String> items = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                items.add(show(row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row));
            }
            return items.toString();
        }
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            Object name = o.get("name");
            return (name == null ? "" : name + " ") + "#" + o.getPkValue();
        }
        if (v instanceof Map) {
            Map<String, String> m = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> m.put(String.valueOf(k), show(x)));
            return m.toString();
        }
        if (v instanceof List) {
            List<String> items = new ArrayList<>();
            ((List<?>) v).forEach(x -> items.add(show(x)));
            return items.toString();
        }
        return String.valueOf(v);
    }
}
