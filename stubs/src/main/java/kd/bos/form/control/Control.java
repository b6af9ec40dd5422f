// Stand-in for the Kingdee Cosmic platform's Control: a control on a form; it records what plug-ins do to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.host.FormView;

public class Control {

    protected String key;
    protected IFormView view;
    protected final List<ClickListener> clickListeners = new ArrayList<>();
    protected final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public Control() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    /** The platform's part when the user clicks the control; a form the resource's "opens" names for it is shown. */
    public void fireClick(EventObject evt) {
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            l.click(evt);
        }
        JSONObject opens = view instanceof FormView ? ((FormView) view).getMeta().extra.getJSONObject("opens") : null;
        if (opens != null && opens.getString(key) != null) {
            FormShowParameter p = new FormShowParameter();
            p.setFormId(opens.getString(key));
            p.getOpenStyle().setShowType(ShowType.Modal);
            view.showForm(p);
        }
    }

    public void fireClick() {
        fireClick(new EventObject(this));
    }

    public void fireItemClick(String itemKey) {
        for (ItemClickListener l : new ArrayList<>(itemClickListeners)) {
            l.itemClick(new ItemClickEvent(this, itemKey));
        }
    }

    /** Writes a line of what happened to this control into the view's record. */
    protected void record(String what) {
        if (view instanceof FormView) {
            ((FormView) view).record(key + ": " + what);
        }
    }
}
