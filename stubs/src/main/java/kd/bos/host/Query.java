// Part of the stand-in for the Kingdee Cosmic platform: runs a query over the in-memory data store —
// QFilter evaluated for real (and/or nesting, dotted paths through references, entry rows expanded by
// "entry.field" and by "entry.subentry.field" as a join gives, one row per value of a selected multi-basedata path),
// select lists with "x as alias", order by.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Query {

    private Query() {
    }

    /** A header row and, when the query reaches into an entry, one of its entry rows (and one row of each of
     *  its sub-entries that the query reaches into, as a join gives). */
    private static final class Ctx {
        final DynamicObject head;
        final String entryKey;
        final DynamicObject entry;
        final Map<String, DynamicObject> subs = new HashMap<>();

        Ctx(DynamicObject head, String entryKey, DynamicObject entry) {
            this.head = head;
            this.entryKey = entryKey;
            this.entry = entry;
        }
    }

    /** The ctx once per combination of rows of the entry row's sub-entries that the paths reach into. */
    private static List<Ctx> withSubEntries(Ctx ctx, List<String> paths) {
        List<Ctx> out = new ArrayList<>(Collections.singletonList(ctx));
        if (ctx.entry == null) {
            return out;
        }
        for (String sub : new LinkedHashSet<>(paths)) {
            String[] segs = sub.split("\\.");
            Object c = segs.length > 2 && segs[0].equalsIgnoreCase(ctx.entryKey) ? ctx.entry.get(segs[1]) : null;
            if (!(c instanceof DynamicObjectCollection) || ((DynamicObjectCollection) c).isEmpty()
                    || isMultiBasedata((DynamicObjectCollection) c, segs[2]) || out.get(0).subs.containsKey(segs[1])) {
                continue;
            }
            List<Ctx> next = new ArrayList<>();
            for (Ctx x : out) {
                for (DynamicObject row : (DynamicObjectCollection) c) {
                    Ctx y = new Ctx(x.head, x.entryKey, x.entry);
                    y.subs.putAll(x.subs);
                    y.subs.put(segs[1], row);
                    next.add(y);
                }
            }
            out = next;
        }
        return out;
    }

    /** The stored rows of the entity that every filter accepts (entries are not expanded). */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : new ArrayList<>(DataStore.get().table(entity))) {
            if (matchesAll(new Ctx(row, null, null), filters)) {
                out.add(row);
            }
        }
        return out;
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBys) {
        List<String[]> fields = parseSelect(selectFields);
        String entryKey = entryKey(entity, fields, filters);
        List<String> paths = paths(fields, filters);
        List<Ctx> ctxs = new ArrayList<>();
        for (DynamicObject row : new ArrayList<>(DataStore.get().table(entity))) {
            if (entryKey == null) {
                ctxs.add(new Ctx(row, null, null));
            } else {
                DynamicObjectCollection entries = row.getDynamicObjectCollection(entryKey);
                if (entries.isEmpty()) {
                    ctxs.add(new Ctx(row, entryKey, null));
                }
                for (DynamicObject e : entries) {
                    ctxs.addAll(withSubEntries(new Ctx(row, entryKey, e), paths));
                }
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entity), null);
        for (Ctx ctx : ctxs) {
            if (!matchesAll(ctx, filters)) {
                continue;
            }
            List<List<Object>> values = new ArrayList<>();
            int n = 1;
            for (String[] f : fields) {
                values.add(resolve(ctx, f[0]));
                n = Math.max(n, values.get(values.size() - 1).size());
            }
            for (int k = 0; k < n; k++) {
                DynamicObject out = new DynamicObject(result.getDynamicObjectType());
                for (int j = 0; j < fields.size(); j++) {
                    List<Object> vs = values.get(j);
                    Object v = vs.isEmpty() ? null : vs.get(Math.min(k, vs.size() - 1));
                    out.set(fields.get(j)[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
                result.add(out);
            }
        }
        sort(result, orderBys);
        return result;
    }

    /** Sorts rows by "field [asc|desc], ...". */
    public static void sort(List<DynamicObject> rows, String orderBys) {
        if (orderBys == null || orderBys.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBys.split(",")) {
            String[] p = part.trim().split("\\s+");
            String field = p[0];
            Comparator<DynamicObject> c = (a, b) -> Values.compare(a.get(field), b.get(field));
            if (p.length > 1 && "desc".equalsIgnoreCase(p[1])) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        rows.sort(cmp);
    }

    /** "a.b as x, c" → [["a.b","x"],["c","c"]]. */
    public static List<String[]> parseSelect(String selectFields) {
        List<String[]> out = new ArrayList<>();
        if (selectFields == null) {
            return out;
        }
        for (String part : selectFields.split(",")) {
            String s = part.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] p = s.split("(?i)\\s+as\\s+");
            out.add(new String[]{p[0].trim(), p.length > 1 ? p[1].trim() : p[0].trim()});
        }
        return out;
    }

    private static List<String> paths(List<String[]> fields, QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        for (String[] f : fields) {
            paths.add(f[0]);
        }
        if (filters != null) {
            for (QFilter f : filters) {
                collect(f, paths);
            }
        }
        return paths;
    }

    private static String entryKey(String entity, List<String[]> fields, QFilter[] filters) {
        List<String> paths = paths(fields, filters);
        for (DynamicObject row : DataStore.get().table(entity)) {
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                int dot = path.indexOf('.');
                if (dot > 0 && row.get(path.substring(0, dot)) instanceof DynamicObjectCollection && (i < fields.size()
                        || !isMultiBasedata((DynamicObjectCollection) row.get(path.substring(0, dot)), path.substring(dot + 1)))) {
                    return path.substring(0, dot);
                }
            }
        }
        return null;
    }

    /** A multi-basedata field holds rows of fbasedataid; a filter into it does not expand rows, a selected field does. */
    private static boolean isMultiBasedata(DynamicObjectCollection c, String rest) {
        return rest.startsWith("fbasedataid") || (!c.isEmpty() && c.get(0).containsProperty("fbasedataid"));
    }

    private static void collect(QFilter f, List<String> paths) {
        if (f == null) {
            return;
        }
        paths.add(f.getProperty());
        for (QFilter.QFilterNest n : f.getNests(true)) {
            paths.add(n.getFilter().getProperty());
        }
    }

    public static boolean matchesAll(DynamicObject row, QFilter[] filters) {
        return matchesAll(new Ctx(row, null, null), filters);
    }

    private static boolean matchesAll(Ctx ctx, QFilter[] filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter f : filters) {
            if (f != null && !matches(ctx, f)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(Ctx ctx, QFilter f) {
        boolean result = test(ctx, f);
        for (QFilter.QFilterNest nest : f.getNests(false)) {
            boolean other = matches(ctx, nest.getFilter());
            result = "or".equals(nest.getOp()) ? (result || other) : (result && other);
        }
        return result;
    }

    private static boolean test(Ctx ctx, QFilter f) {
        String cp = f.getCP();
        List<Object> values = resolve(ctx, f.getProperty());
        Object expected = f.getValue();
        switch (cp) {
            case "is null":
                return values.stream().allMatch(Query::blank);
            case "is not null":
                return values.stream().anyMatch(v -> !blank(v));
            case "in":
                return values.stream().anyMatch(v -> in(v, expected));
            case "not in":
                return values.stream().noneMatch(v -> in(v, expected));
            // A null value passes "!=" and "<>" here, as it also passes "not in" and "not like"
            // below, whereas in the SQL that the platform's ORM issues a comparison with NULL is
            // unknown and leaves the row out.
            case "!=":
            case "<>":
                return values.stream().noneMatch(v -> v != null && Values.compare(v, expected) == 0);
            case "like":
            case "ftlike":
                return values.stream().anyMatch(v -> like(v, expected));
            case "not like":
                return values.stream().noneMatch(v -> like(v, expected));
            default:
                return values.stream().anyMatch(v -> compare(v, cp, expected));
        }
    }

    private static boolean compare(Object v, String cp, Object expected) {
        if (expected instanceof Collection || expected instanceof Object[]) {
            return "=".equals(cp) && in(v, expected);
        }
        if (v == null && expected != null) {
            return false;
        }
        int c = Values.compare(v, expected);
        switch (cp) {
            case "=":
                return c == 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                throw new IllegalArgumentException("QFilter operator not known to the stand-in: " + cp);
        }
    }

    private static boolean blank(Object v) {
        return v == null || "".equals(v) || (v instanceof Long && (Long) v == 0L);
    }

    private static boolean in(Object v, Object expected) {
        Collection<?> options;
        if (expected instanceof Collection) {
            options = (Collection<?>) expected;
        } else if (expected instanceof Object[]) {
            options = Arrays.asList((Object[]) expected);
        } else if (expected instanceof long[]) {
            List<Object> l = new ArrayList<>();
            for (long x : (long[]) expected) {
                l.add(x);
            }
            options = l;
        } else {
            options = Collections.singletonList(expected);
        }
        for (Object o : options) {
            if (v != null && o != null && Values.compare(v, o) == 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(Object v, Object pattern) {
        if (v == null || pattern == null) {
            return false;
        }
        String p = pattern.toString();
        String regex = Arrays.stream(p.split("%", -1)).map(Pattern::quote).reduce((a, b) -> a + ".*" + b).orElse("");
        // A pattern without "%" matches any text that contains it, and "_" is matched literally,
        // whereas SQL LIKE compares such a pattern with the whole text and reads "_" as any single
        // character.
        if (!p.contains("%")) {
            regex = ".*" + Pattern.quote(p) + ".*";
        }
        return Pattern.compile(regex, Pattern.DOTALL).matcher(v.toString()).matches();
    }

    /** All values a dotted path reaches from the row (several through a multi-basedata field). */
    private static List<Object> resolve(Ctx ctx, String path) {
        if (path.matches("-?\\d+")) {
            return Collections.singletonList(Long.valueOf(path));
        }
        String[] segs = path.split("\\.");
        Object start = ctx.head;
        int from = 0;
        if (ctx.entryKey != null && segs[0].equalsIgnoreCase(ctx.entryKey)) {
            if (segs.length == 1) {
                return Collections.singletonList(ctx.entry);
            }
            start = ctx.entry;
            from = 1;
            if (segs.length > 1 && ctx.subs.containsKey(segs[1])) {
                if (segs.length == 2) {
                    return Collections.singletonList(ctx.subs.get(segs[1]));
                }
                start = ctx.subs.get(segs[1]);
                from = 2;
            }
        }
        List<Object> out = new ArrayList<>();
        walk(start, segs, from, out);
        return out;
    }

    private static void walk(Object current, String[] segs, int i, List<Object> out) {
        if (i == segs.length) {
            out.add(current);
            return;
        }
        if (current == null) {
            out.add(null);
            return;
        }
        if (current instanceof DynamicObjectCollection) {
            if (((DynamicObjectCollection) current).isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : (DynamicObjectCollection) current) {
                walk(row, segs, i, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            if ("id".equals(segs[i])) {
                walk(current, segs, i + 1, out);
                return;
            }
            current = DataStore.get().findById(current);
            if (current == null) {
                out.add(null);
                return;
            }
        }
        DynamicObject row = (DynamicObject) current;
        String key = segs[i];
        Object v = row.containsProperty(key) ? row.get(key) : findIgnoreCase(row, key);
        DynamicObjectCollection entry = v == null && !row.containsProperty(key) ? entryHolding(row, key) : null;
        if (entry != null) {
            walk(entry, segs, i, out);
            return;
        }
        walk(v, segs, i + 1, out);
    }

    /** The entry whose rows hold the field: a list names an entry field by its key alone (keys are unique in an entity). */
    private static DynamicObjectCollection entryHolding(DynamicObject row, String key) {
        for (Object v : row.values().values()) {
            if (v instanceof DynamicObjectCollection && !((DynamicObjectCollection) v).isEmpty()
                    && ((DynamicObjectCollection) v).get(0).containsProperty(key)) {
                return (DynamicObjectCollection) v;
            }
        }
        return null;
    }

    private static Object findIgnoreCase(DynamicObject row, String key) {
        for (String k : row.values().keySet()) {
            if (k.toLowerCase(Locale.ROOT).equals(key.toLowerCase(Locale.ROOT))) {
                return row.get(k);
            }
        }
        return null;
    }
}
