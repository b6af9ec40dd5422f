// Stand-in for the Kingdee Cosmic platform's DataSet: rows with a RowMeta, held in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kd.bos.host.Values;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final RowMeta rowMeta;
    private final List<Object[]> rows;

    public DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public List<Object[]> rows() {
        return rows;
    }

    @Override
    public Iterator<Row> iterator() {
        List<Row> out = new ArrayList<>();
        for (Object[] r : rows) {
            out.add(new Row(rowMeta, r));
        }
        return out.iterator();
    }

    public DataSet copy() {
        return new DataSet(rowMeta, new ArrayList<>(rows));
    }

    /** Rows of the other set appended, matched by column name. */
    public DataSet union(DataSet other) {
        List<Object[]> all = new ArrayList<>(rows);
        for (Object[] r : other.rows) {
            Object[] mapped = new Object[rowMeta.getFieldNames().length];
            for (int i = 0; i < mapped.length; i++) {
                int j = other.rowMeta.getFieldIndex(rowMeta.getFieldNames()[i]);
                mapped[i] = j >= 0 && j < r.length ? r[j] : null;
            }
            all.add(mapped);
        }
        return new DataSet(rowMeta, all);
    }

    /** Sorted by "field [asc|desc]" items. */
    public DataSet orderBy(String[] fields) {
        Comparator<Object[]> cmp = (a, b) -> 0;
        for (String f : fields) {
            String[] p = f.trim().split("\\s+");
            int i = rowMeta.getFieldIndex(p[0]);
            Comparator<Object[]> c = (a, b) -> Values.compare(a[i], b[i]);
            cmp = cmp.thenComparing(p.length > 1 && "desc".equalsIgnoreCase(p[1]) ? c.reversed() : c);
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(cmp);
        return new DataSet(rowMeta, sorted);
    }

    /**
     * Empty here, while the platform's close frees the data set's resources.
     */
    @Override
    public void close() {
    }
}
