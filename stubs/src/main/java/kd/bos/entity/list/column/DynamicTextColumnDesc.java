// Stand-in for the Kingdee Cosmic platform's DynamicTextColumnDesc: a list column with no field; plug-ins fill its text.
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicTextColumnDesc extends AbstractColumnDesc {

    public DynamicTextColumnDesc(String key) {
        super(key, false);
    }

    @Override
    public Object cellValue(DynamicObject row) {
        return null;
    }
}
