// Stand-in for the Kingdee Cosmic platform's IDataEntityProperty: a field of an entity or form.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.ILocaleString;

public interface IDataEntityProperty {
    String getName();

    ILocaleString getDisplayName();
}
