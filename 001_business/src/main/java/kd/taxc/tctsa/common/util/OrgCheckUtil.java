/*
 * Checks organizations for tax pages. findTaxOrg picks a default tax organization by trying
 * sources in priority order. withoutLicenseCheck asks LicenseService whether an organization holds
 * an application license and shows a tip in the view when it does not.
 */
package kd.taxc.tctsa.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.license.LicenseService;
import kd.bos.permission.api.HasPermOrgResult;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;

/**
 * 组织校验：默认税务组织、组织许可
 */
public class OrgCheckUtil {

    /**
     * 默认税务组织 id（有启用税务主体的组织）：依次取页面字段 orgFieldKey 的值、页面缓存 orgid、用户默认组织，
     * 都不是税务组织时取第一个有权限的税务组织；没有返回 null
     */
    public static String findTaxOrg(IFormView view, String orgFieldKey, IPageCache cache) {
        List<Long> taxOrgs = TaxcMainServiceHelper.queryTaxOrgIds();
        if (view != null && orgFieldKey != null && view.getModel() != null) {
            Object value = view.getModel().getValue(orgFieldKey);
            // Only a DynamicObject value is read. A bare id stored in the field is ignored and the
            // method goes on to the next source.
            Long id = value instanceof DynamicObject ? Long.valueOf(((DynamicObject) value).getLong("id")) : null;
            if (id != null && taxOrgs.contains(id)) {
                return String.valueOf(id);
            }
        }
        // The cached orgid is parsed as a long, so a non-numeric value throws
        // NumberFormatException.
        if (cache != null && cache.get("orgid") != null && taxOrgs.contains(Long.parseLong(cache.get("orgid")))) {
            return cache.get("orgid");
        }
        Long defaultOrg = PermissionUtils.getDefaultOrgId();
        if (defaultOrg != null && taxOrgs.contains(defaultOrg)) {
            return String.valueOf(defaultOrg);
        }
        HasPermOrgResult perm = PermissionUtils.getAllPermOrgs(PermissionUtils.APP_ID, null, PermissionUtils.VIEW_PERM);
        // The tax organization list is walked in its own order. With all-organization permission
        // the first tax organization wins.
        for (Long org : taxOrgs) {
            if (perm.hasAllOrgPerm() || perm.getHasPermOrgs().contains(org)) {
                return String.valueOf(org);
            }
        }
        return null;
    }

    /**
     * 组织许可校验，true 表示未通过（组织未获该应用许可），此时在页面提示 message（为空时用默认提示）
     */
    public static boolean withoutLicenseCheck(IFormView view, String orgId, String appId, String message) {
        // Blank or null orgId is passed to the license check as null. Non-numeric text throws
        // NumberFormatException.
        Long org = orgId == null || orgId.trim().isEmpty() ? null : Long.valueOf(orgId.trim());
        boolean licensed = LicenseService.checkOrgLicense(appId, org);
        if (!licensed && view != null) {
            String tip = message;
            if (tip == null || tip.isEmpty()) {
                tip = String.format(ResManager.loadKDString("组织【%s】未获得当前应用的许可。", "OrgCheckUtil_0", "taxc-tctsa-common",
                        new Object[0]), org == null ? "" : OrgUtils.getOrgNameById(String.valueOf(org)));
            }
            view.showTipNotification(tip);
        }
        // The result is inverted, so true means the check failed and the tip has already been
        // shown when a view was given.
        return !licensed;
    }
}
