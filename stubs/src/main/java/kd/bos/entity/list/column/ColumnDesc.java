// Stand-in for the Kingdee Cosmic platform's ColumnDesc: a list column bound to a field of the listed entity;
// its cell value comes as an array holding the field's value.
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;

public class ColumnDesc extends AbstractColumnDesc {

    public ColumnDesc(String key, boolean hyperlink) {
        super(key, hyperlink);
    }

    @Override
    public Object cellValue(DynamicObject row) {
        return new Object[]{row.get(getKey())};
    }
}
