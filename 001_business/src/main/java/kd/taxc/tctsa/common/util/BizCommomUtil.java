/*
 * Builds report row metadata from column descriptions and reorders columns. The field names and
 * types are filled as parallel arrays, so index i of each describes the same column.
 */
package kd.taxc.tctsa.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;

/**
 * 报表公共方法
 */
public class BizCommomUtil {

    /**
     * 由列信息建行元数据：字段名为列标识，类型取列信息的类型（未给时为字符串）
     */
    public static RowMeta createRowMeta(List<RowMetaMsgInfo> cols) {
        String[] fields = new String[cols.size()];
        DataType[] types = new DataType[cols.size()];
        for (int i = 0; i < cols.size(); i++) {
            fields[i] = cols.get(i).getFieldId();
            // A column with no data type becomes a string column.
            types[i] = cols.get(i).getDataType() == null ? DataType.StringType : cols.get(i).getDataType();
        }
        return RowMetaFactory.createRowMeta(fields, types);
    }

    /**
     * 按给定顺序返回列，列标识为 firstFieldId 的列移到第一位
     */
    public static List<RowMetaMsgInfo> moveFirst(List<RowMetaMsgInfo> cols, String firstFieldId) {
        // Works on a copy, so the caller's list keeps its order.
        List<RowMetaMsgInfo> out = new ArrayList<>(cols);
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i).getFieldId().equalsIgnoreCase(firstFieldId)) {
                // Only the first case-insensitive match moves. For example, [a, b, c] with "C"
                // gives [c, a, b]. With no match the copy is returned unchanged.
                out.add(0, out.remove(i));
                break;
            }
        }
        return out;
    }
}
