// Stand-in for the Kingdee Cosmic platform's Input: a source of rows for a DataSet.
package kd.bos.algo;

import java.util.List;

public interface Input {
    RowMeta getRowMeta();

    List<Object[]> getRows();
}
