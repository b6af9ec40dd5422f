/*
 * Expands a permission result into a list of organization ids.
 */
package kd.taxc.tctsa.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;

/**
 * 组织树工具
 */
public class TreeUtils {

    /**
     * 有权限的组织 id；有全部组织权限时为全部税务组织（有启用税务主体信息的组织）
     */
    public static List<Long> queryOrgListHasPermission(HasPermOrgResult result) {
        if (result == null) {
            return new ArrayList<>();
        }
        if (result.hasAllOrgPerm()) {
            return TaxcMainServiceHelper.queryTaxOrgIds();
        }
        // Without all-organization permission the permitted ids are returned as given, not
        // narrowed to tax organizations.
        return result.getHasPermOrgs();
    }
}
