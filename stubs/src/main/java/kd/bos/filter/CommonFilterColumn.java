// Stand-in for the Kingdee Cosmic platform's CommonFilterColumn: a field in a list's common filter panel, with
// its caption and default values (which filter the list).
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class CommonFilterColumn {

    private final String fieldName;
    private LocaleString caption;
    private boolean multi;
    private final List<Object> defaultValues = new ArrayList<>();

    public CommonFilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    /** Default values; lists among them are flattened. */
    public void setDefaultValues(Object... values) {
        defaultValues.clear();
        for (Object v : values) {
            if (v instanceof Collection) {
                defaultValues.addAll((Collection<?>) v);
            } else if (v != null) {
                defaultValues.add(v);
            }
        }
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }
}
