// Stand-in for the Kingdee Cosmic platform's AbstractReportColumn: a column (or column group) of a report list.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractReportColumn {

    private String fieldKey;
    private LocaleString caption;
    private boolean hide;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    /** A copy for one query, so that what a plug-in changes on the shown columns stays with that query. */
    public abstract AbstractReportColumn copy();

    protected <T extends AbstractReportColumn> T copyTo(T c) {
        c.setFieldKey(fieldKey);
        c.setCaption(caption);
        c.setHide(hide);
        return c;
    }
}
