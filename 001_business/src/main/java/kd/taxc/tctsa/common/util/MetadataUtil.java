package kd.taxc.tctsa.common.util;

/**
 * 实体字段：表头字段标识（不含分录），逗号分隔，供 QueryServiceHelper.query 使用。
 * 含分录字段的版本见 kd.taxc.bdtaxr 的 MetadataUtil.getAllSubFieldString
 */
public class MetadataUtil {

    public static String getAllFieldString(String entityNumber) {
        return kd.taxc.bdtaxr.common.utils.metadata.MetadataUtil.getAllFieldString(entityNumber);
    }
}
