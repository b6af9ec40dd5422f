/*
 * Describes one report column: its field id, the key used to read that column from row data, and
 * its DataType. All three are final and set only in the constructor.
 */
package kd.taxc.tctsa.common.entity;

import kd.bos.algo.DataType;

/**
 * 报表列信息：列标识（报表字段）、取数键（行数据中的键，所属期列为 "起,止"）与列类型
 */
public class RowMetaMsgInfo {

    private final String fieldId;
    private final String queryFiled;
    private final DataType dataType;

    public RowMetaMsgInfo(String fieldId, String queryFiled, DataType dataType) {
        this.fieldId = fieldId;
        this.queryFiled = queryFiled;
        this.dataType = dataType;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getQueryFiled() {
        return queryFiled;
    }

    public DataType getDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        // Renders as fieldId(queryFiled:dataType), so a date column would show its key in the form
        // "start,end" inside the parentheses.
        return fieldId + "(" + queryFiled + ":" + dataType + ")";
    }
}
