// Stand-in for the Kingdee Cosmic platform's AbstractColumnDesc: one column of a list; the source of its cells' PackageDataEvent.
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractColumnDesc {

    private final String key;
    private final boolean hyperlink;

    protected AbstractColumnDesc(String key, boolean hyperlink) {
        this.key = key;
        this.hyperlink = hyperlink;
    }

    public String getKey() {
        return key;
    }

    public boolean isHyperlink() {
        return hyperlink;
    }

    /** The value a cell starts with, before the plug-ins format it. */
    public abstract Object cellValue(DynamicObject row);
}
