/*
 * Resolves the current user's permitted organizations and permission checks through
 * PermissionService. Page-based calls take the application from the view's show parameter and the
 * entity from the view. Other calls default to this application with the view permission item.
 */
package kd.taxc.tctsa.common.util;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;

/**
 * 权限工具：当前用户有权限的组织
 */
public class PermissionUtils {

    public static final String APP_ID = "tctsa";

    /**
     * 查看权限项
     */
    public static final String VIEW_PERM = "47150e89000000ac";

    /**
     * 修改权限项
     */
    public static final String MODIFY_PERM = "4715a0df000000ac";

    private static String appOf(IFormView view) {
        FormShowParameter param = view.getFormShowParameter();
        String appId = param == null ? null : param.getAppId();
        // A missing show parameter or an empty appId falls back to APP_ID.
        return appId == null || appId.isEmpty() ? APP_ID : appId;
    }

    /**
     * 当前用户在该页面（实体）上有查看权限的组织
     */
    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        return getAllPermOrgs(appOf(view), view.getEntityId(), VIEW_PERM);
    }

    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNumber, String permItemId) {
        return PermissionService.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId);
    }

    /**
     * 当前用户的默认组织：当前组织有权限则取之，否则取第一个有权限的组织；都没有返回 null
     */
    public static Long getDefaultOrgId() {
        long current = RequestContext.get().getOrgId();
        HasPermOrgResult result = getAllPermOrgs(APP_ID, null, VIEW_PERM);
        // With all-organization permission the current organization is returned without checking
        // it against any list.
        if (result.hasAllOrgPerm()) {
            return current;
        }
        List<Long> orgs = result.getHasPermOrgs();
        if (orgs.contains(current)) {
            return current;
        }
        // Falls back to the first permitted organization in the order the permission service
        // returns them.
        return orgs.isEmpty() ? null : orgs.get(0);
    }

    /**
     * 当前用户在该页面（实体）上是否有某权限项
     */
    public static boolean hasSpecificPerm(IFormView view, String permItemId) {
        // The check runs with 0L as the organization argument and the view's resolved application
        // and entity.
        return PermissionService.checkPermission(RequestContext.get().getCurrUserId(), 0L, appOf(view), view.getEntityId(),
                permItemId);
    }
}
