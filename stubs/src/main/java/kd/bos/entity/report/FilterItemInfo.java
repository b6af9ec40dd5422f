// Stand-in for the Kingdee Cosmic platform's FilterItemInfo: one filter condition of a report query (a field and
// its value).
package kd.bos.entity.report;

import java.util.Date;

import kd.bos.host.Values;

public class FilterItemInfo {

    private String propName;
    private Object value;

    public FilterItemInfo() {
    }

    public FilterItemInfo(String propName, Object value) {
        this.propName = propName;
        this.value = value;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Date getDate() {
        return value == null ? null : Values.toDate(value);
    }

    public String getString() {
        return Values.toText(value);
    }

    @Override
    public String toString() {
        return propName + "=" + value;
    }
}
