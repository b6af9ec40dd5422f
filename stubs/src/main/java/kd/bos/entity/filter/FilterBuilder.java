// Stand-in for the Kingdee Cosmic platform's FilterBuilder: turns a FilterCondition into a QFilter on an entity. Rows are
// joined left to right by their logic ("or" or "and"); a row with one value compares with it, a row with several values
// and "=" or "in" becomes "in" (with "!=" or "not in" it becomes "not in"). Rows without a field name are skipped.
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public class FilterBuilder {

    private final MainEntityType entityType;
    private final FilterCondition filterCondition;
    private FilterObject filterObject;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
    }

    public void setTimeService(TimeService timeService) {
        // the stand-in's rows hold plain values, no date variables to resolve
    }

    public void setUserService(UserService userService) {
        // the stand-in's rows hold plain values, no user variables to resolve
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void buildFilter(boolean isSQL) {
        QFilter result = null;
        if (filterCondition != null) {
            for (SimpleFilterRow row : filterCondition.getFilterRow()) {
                QFilter f = toQFilter(row);
                if (f == null) {
                    continue;
                }
                if (result == null) {
                    result = f;
                } else if ("or".equalsIgnoreCase(row.getLogic()) || "1".equals(row.getLogic())) {
                    result = result.or(f);
                } else {
                    result = result.and(f);
                }
            }
        }
        filterObject = new FilterObject(result);
    }

    private static QFilter toQFilter(SimpleFilterRow row) {
        if (row.getFieldName() == null || row.getFieldName().trim().isEmpty()) {
            return null;
        }
        String cp = row.getCompareType() == null ? "=" : row.getCompareType().trim().toLowerCase();
        List<Object> values = row.getValue();
        Object value;
        if (cp.endsWith("null")) {
            value = null;
        } else if (cp.equals("in") || cp.equals("not in") || (values != null && values.size() > 1)) {
            if (cp.equals("=")) {
                cp = "in";
            } else if (cp.equals("!=") || cp.equals("<>")) {
                cp = "not in";
            }
            value = values;
        } else {
            value = values == null || values.isEmpty() ? null : values.get(0);
        }
        return new QFilter(row.getFieldName().trim(), cp, value);
    }

    public FilterObject getFilterObject() {
        if (filterObject == null) {
            buildFilter(false);
        }
        return filterObject;
    }

    public QFilter getQFilter() {
        return getFilterObject().getQFilter();
    }
}
