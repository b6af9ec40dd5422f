// Stand-in for the Kingdee Cosmic platform's QFilter: a condition on a row, joined to others by and/or;
// the stand-in data store evaluates it for real (kd.bos.host.Query).
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class QFilter {

    private final String property;
    private final String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** Parses "field op value" conditions joined by "and", as the code writes them. */
    public static QFilter parse(String filterString) {
        QFilter result = null;
        for (String part : filterString.split("(?i)\\s+and\\s+")) {
            String[] p = part.trim().split("\\s*(?=(>=|<=|!=|<>|=|>|<|\\bin\\b|\\blike\\b))", 2);
            String rest = p[1].trim();
            String op = rest.replaceAll("^(>=|<=|!=|<>|=|>|<|in|like).*$", "$1");
            String raw = rest.substring(op.length()).trim();
            Object value = raw.startsWith("'") ? raw.substring(1, raw.length() - 1) : raw;
            if (raw.startsWith("(")) {
                List<Object> values = new ArrayList<>();
                for (String s : raw.substring(1, raw.length() - 1).split(",")) {
                    s = s.trim();
                    values.add(s.startsWith("'") ? s.substring(1, s.length() - 1) : s);
                }
                value = values;
            }
            QFilter f = new QFilter(p[0].trim(), op, value);
            result = result == null ? f : result.and(f);
        }
        return result;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("and", filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            if (recursive) {
                all.addAll(nest.getFilter().getNests(true));
            }
        }
        return all;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp).append(' ');
        if (value instanceof Collection || value instanceof Object[]) {
            List<String> items = new ArrayList<>();
            for (Object v : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
                items.add(v instanceof String ? "'" + v + "'" : String.valueOf(v));
            }
            sb.append('(').append(String.join(",", items)).append(')');
        } else if (value instanceof String) {
            sb.append('\'').append(value).append('\'');
        } else {
            sb.append(value);
        }
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    public static class QFilterNest {
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
