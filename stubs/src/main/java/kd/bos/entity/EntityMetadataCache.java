// Stand-in for the Kingdee Cosmic platform's EntityMetadataCache: entity types by their number.
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(entityNumber);
    }
}
