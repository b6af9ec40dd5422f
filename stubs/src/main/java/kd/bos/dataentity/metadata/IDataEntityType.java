// Stand-in for the Kingdee Cosmic platform's IDataEntityType: the type of an entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
