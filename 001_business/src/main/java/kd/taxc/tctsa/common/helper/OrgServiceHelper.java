/*
 * Fills in and restricts organization fields on tax forms. permittedTaxOrgs intersects the tax
 * organizations, optionally only taxpayers, with the organizations the user may view, and moves
 * the user's default organization to the front. initMainOrg and initOrgArr take the head of that
 * list as the default value. fseven limits the F7 list to the same ids. The permission helpers at
 * the end delegate to TreeUtils and PermissionUtils.
 */
package kd.taxc.tctsa.common.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.enums.OrgFuncEnum;
import kd.taxc.tctsa.common.constant.SsbProcessQueryConstant;
import kd.taxc.tctsa.common.util.PermissionUtils;
import kd.taxc.tctsa.common.util.TreeUtils;

/**
 * 税务组织的默认值与选择（F7）。税务组织 = 有启用税务主体信息（tctb_tax_main）的组织；
 * "仅纳税人" = 其税务主体 istaxpayer 为真
 */
public class OrgServiceHelper {

    /**
     * 多选组织过滤字段
     */
    public static final String ORGS = SsbProcessQueryConstant.ORG;

    /**
     * 默认组织 id 的页面缓存键（逗号分隔）
     */
    public static final String DEFAULT_ORGS = "defaultorgs";

    /**
     * 当前用户有权限的税务组织，按用户默认组织在前
     */
    private static List<Long> permittedTaxOrgs(boolean onlyTaxpayer) {
        List<Long> candidates = onlyTaxpayer ? TaxcMainServiceHelper.queryTaxcMainOrgIdsByTaxpayer()
                : TaxcMainServiceHelper.queryTaxOrgIds();
        List<Long> permitted = getOrgListHasPermissionAll();
        // The filter keeps the candidate order. For example, candidates [10, 20, 30] with
        // permitted [20, 30] give [20, 30].
        List<Long> out = candidates.stream().filter(permitted::contains).collect(Collectors.toList());
        Long defaultOrg = PermissionUtils.getDefaultOrgId();
        // The default is moved to the front only if it survived the filter. With default 30, [20,
        // 30] becomes [30, 20]. A default outside the list leaves the order unchanged.
        if (defaultOrg != null && out.remove(defaultOrg)) {
            out.add(0, defaultOrg);
        }
        return out;
    }

    /**
     * 单选组织字段 org 为空时赋默认税务组织（用户默认组织优先）；onlyTaxpayer 为真时只取纳税人
     */
    public static void initMainOrg(IFormView view, boolean onlyTaxpayer) {
        List<Long> orgs = permittedTaxOrgs(onlyTaxpayer);
        // An org value already set by the user or the page is never overwritten.
        if (!orgs.isEmpty() && view.getModel().getValue("org") == null) {
            view.getModel().setValue("org", orgs.get(0));
        }
    }

    /**
     * 组织 F7 只列税务视图下有权限的税务组织；taxpayerFlag 为 "1" 时只列纳税人；multiSelect 不为空时设置是否多选
     */
    public static void fseven(BeforeF7SelectEvent e, Boolean multiSelect, String taxpayerFlag) {
        ListShowParameter parameter = (ListShowParameter) e.getFormShowParameter();
        // The tax view number is set under both the orgViewSchemeNumber and orgFuncId parameters.
        parameter.setCustomParam("orgViewSchemeNumber", OrgFuncEnum.TAX.getNumber());
        parameter.getCustomParams().put("orgFuncId", OrgFuncEnum.TAX.getNumber());
        parameter.setCaption(ResManager.loadKDString("税务组织", "OrgServiceHelper_0", "taxc-tctsa-common", new Object[0]));
        if (multiSelect != null) {
            parameter.setMultiSelect(multiSelect);
        }
        // The selectable rows are exactly the ids from permittedTaxOrgs. Any flag other than "1",
        // null included, lists all permitted tax organizations.
        parameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", permittedTaxOrgs("1".equals(taxpayerFlag))));
    }

    /**
     * 多选组织字段 orgs 赋默认组织（用户默认的税务组织），并把全部有权限的税务组织 id 放入页面缓存 defaultorgs；
     * onlyTaxpayer 为真时只取纳税人。没有有权限的组织时不写缓存
     */
    public static void initOrgArr(IFormView view, Boolean onlyTaxpayer) {
        List<Long> orgs = permittedTaxOrgs(Boolean.TRUE.equals(onlyTaxpayer));
        if (orgs.isEmpty()) {
            return;
        }
        // The field is replaced with a one-element selection holding the first id, for example 30,
        // whatever it held before.
        view.getModel().setValue(ORGS, new Object[]{orgs.get(0)});
        // The whole ordered list is cached, for example "30,20", so later code can read the full
        // default set back from the page cache.
        view.getPageCache().put(DEFAULT_ORGS, orgs.stream().map(String::valueOf).collect(Collectors.joining(",")));
    }

    /**
     * 当前用户在该页面上有查看权限的组织（有全部权限时为全部税务组织）
     */
    public static List<Long> getOrgListHasPermission(IFormView view) {
        List<Long> orgs = TreeUtils.queryOrgListHasPermission(PermissionUtils.getAllPermOrgs(view));
        // A null from TreeUtils becomes an empty list, so callers can iterate without a null
        // check.
        return orgs == null ? new ArrayList<>() : orgs;
    }

    /**
     * 当前用户在本应用有查看权限的组织（有全部权限时为全部税务组织）
     */
    public static List<Long> getOrgListHasPermissionAll() {
        return TreeUtils.queryOrgListHasPermission(
                PermissionUtils.getAllPermOrgs(PermissionUtils.APP_ID, null, PermissionUtils.VIEW_PERM));
    }

    /**
     * 全部税务组织（有启用税务主体的组织）id
     */
    public static List<Long> queryMainOrgListByCondition() {
        return TaxcMainServiceHelper.queryTaxOrgIds();
    }
}
