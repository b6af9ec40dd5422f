// Stand-in for the Kingdee Cosmic platform's ShowFormHelper: builds the parameter of a base-data selector list
// (the list form "bos_listf7" over the given bill form, modal, lookup).
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /**
     * f7Style is ignored in this stub, which always builds the same modal lookup list; on the
     * platform it picks the selector's style.
     */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_listf7");
        p.setBillFormId(formId);
        p.setMultiSelect(isMultiSelect);
        p.setLookUp(true);
        p.getOpenStyle().setShowType(ShowType.Modal);
        return p;
    }
}
