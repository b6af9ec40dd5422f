// Stand-in for the Kingdee Cosmic platform's ReportColumn: one data column of a report list (its field key is the
// DataSet column it shows).
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

public class ReportColumn extends AbstractReportColumn {

    private LocaleString width;
    private boolean hyperlink;
    private Integer scale;

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public boolean isHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    /** Decimal places a number is shown with; null shows it as it is. */
    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    @Override
    public ReportColumn copy() {
        ReportColumn c = copyTo(new ReportColumn());
        c.width = width;
        c.hyperlink = hyperlink;
        c.scale = scale;
        return c;
    }

    @Override
    public String toString() {
        return getFieldKey();
    }
}
