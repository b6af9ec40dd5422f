/*
 * Queries organizations, organization structure rows and tax main records. Permission-aware
 * methods read PermissionUtils first, then add an "orgid in" filter only when the user lacks
 * all-organization permission. Tax main rows come from TaxcMainServiceHelper.queryDiy with the
 * shared field list TAX_ORG_FIELDS. Conversions between structure row ids and organization ids go
 * through toLongs.
 */
package kd.taxc.tctsa.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.taxc.bdtaxr.common.enums.OrgFuncEnum;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;

/**
 * 组织工具。组织 bos_org {id, number, name, parent, enable}；组织架构（视图成员）bos_org_structure
 * {id, org（bos_org）, view（视图编号，税务视图 "40"）, enable}；税务主体 tctb_tax_main（见 TaxcMainServiceHelper）
 */
public class OrgUtils {

    public static final String ORG_ENTITY = "bos_org";

    public static final String STRUCTURE_ENTITY = "bos_org_structure";

    public static String getOrgNameById(String orgId) {
        if (orgId == null || orgId.trim().isEmpty()) {
            return null;
        }
        // A non-numeric id throws NumberFormatException.
        DynamicObject org = QueryServiceHelper.queryOne(ORG_ENTITY, "id,name",
                new QFilter[]{new QFilter("id", "=", Long.parseLong(orgId.trim()))});
        return org == null ? null : org.getString("name");
    }

    /**
     * orgname is an alias, so rows expose the organization name under "orgname" rather than the
     * dotted path.
     */
    private static final String TAX_ORG_FIELDS = "id,orgid,orgid.name as orgname,codeandname,orgattr.fbasedataid";

    /**
     * 当前用户有权限的税务组织的税务主体信息（orgid、codeandname、orgattr.fbasedataid），可再加过滤条件
     */
    public static DynamicObjectCollection getTaxOrgListHasPermission(QFilter extraTaxMainFilter) {
        HasPermOrgResult perm = PermissionUtils.getAllPermOrgs(PermissionUtils.APP_ID, "tctsa_statistics_detail",
                PermissionUtils.VIEW_PERM);
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("enable", "=", "1"));
        // Permission is taken on the tctsa_statistics_detail entity. With all-organization
        // permission only the enable filter and the optional extra filter apply.
        if (!perm.hasAllOrgPerm()) {
            filters.add(new QFilter("orgid", "in", perm.getHasPermOrgs()));
        }
        if (extraTaxMainFilter != null) {
            filters.add(extraTaxMainFilter);
        }
        // The filters are combined in one query, so each row must match all of them.
        return TaxcMainServiceHelper.queryDiy(filters.toArray(new QFilter[0]), TAX_ORG_FIELDS);
    }

    /**
     * 全部启用税务组织的税务主体信息（不校验权限）
     */
    public static DynamicObjectCollection getTaxOrgList() {
        return TaxcMainServiceHelper.queryDiy(new QFilter[]{new QFilter("enable", "=", "1")}, TAX_ORG_FIELDS);
    }

    /**
     * 去重（保持顺序）并只留当前用户有权限的组织
     */
    public static List<Long> mergeOrgIds(List<Long> orgIds) {
        List<Long> out = new ArrayList<>();
        if (orgIds == null) {
            return out;
        }
        HasPermOrgResult perm = PermissionUtils.getAllPermOrgs(PermissionUtils.APP_ID, null, PermissionUtils.VIEW_PERM);
        // The LinkedHashSet keeps the first occurrence of each id. [5, 3, 5, null] becomes 5 then
        // 3, with null dropped, before the permission check.
        for (Long id : new LinkedHashSet<>(orgIds)) {
            if (id != null && (perm.hasAllOrgPerm() || perm.getHasPermOrgs().contains(id))) {
                out.add(id);
            }
        }
        return out;
    }

    /**
     * 组织架构行 id 转组织 id
     */
    public static List<String> getOrgIdByStructurePkids(List<String> structurePkids) {
        List<String> out = new ArrayList<>();
        if (structurePkids == null || structurePkids.isEmpty()) {
            return out;
        }
        // The output follows the order of the query rows, not the input order. Ids with no
        // structure row are dropped.
        DynamicObjectCollection rows = QueryServiceHelper.query(STRUCTURE_ENTITY, "id,org",
                new QFilter[]{new QFilter("id", "in", toLongs(structurePkids))});
        for (DynamicObject row : rows) {
            out.add(row.getString("org"));
        }
        return out;
    }

    /**
     * 组织 id 转税务视图下的组织架构行 id
     */
    public static List<String> getStructurePkidsByOrgId(List<String> orgIds) {
        List<String> out = new ArrayList<>();
        if (orgIds == null || orgIds.isEmpty()) {
            return out;
        }
        // The tax view filter keeps only structure rows from that view. An organization without
        // such a row contributes nothing.
        DynamicObjectCollection rows = QueryServiceHelper.query(STRUCTURE_ENTITY, "id,org",
                new QFilter[]{new QFilter("org", "in", toLongs(orgIds)), getDefaultTaxOrgStructureViewQfilter()});
        for (DynamicObject row : rows) {
            out.add(row.getString("id"));
        }
        return out;
    }

    /**
     * 组织架构列表上只取默认税务视图的条件
     */
    public static QFilter getDefaultTaxOrgStructureViewQfilter() {
        return new QFilter("view", "=", OrgFuncEnum.TAX.getNumber());
    }

    /**
     * 组织及其全部下级（税务视图）
     */
    public static List<Long> getChildrenIds(List<Long> orgIds) {
        return OrgUnitServiceHelper.getAllSubordinateOrgs(OrgFuncEnum.TAX.getNumber(), orgIds, true);
    }

    /**
     * 组织中是纳税人（税务主体 istaxpayer）的，返回其税务主体行（含 orgid）；可再加过滤条件
     */
    public static DynamicObjectCollection filterNonTaxPayerOrg(List<Long> orgIds, QFilter extraFilter) {
        List<QFilter> filters = new ArrayList<>();
        // A null list becomes an empty "in" list rather than no organization condition.
        filters.add(new QFilter("orgid", "in", orgIds == null ? new ArrayList<Long>() : orgIds));
        filters.add(new QFilter("istaxpayer", "=", true));
        filters.add(new QFilter("enable", "=", "1"));
        if (extraFilter != null) {
            filters.add(extraFilter);
        }
        return TaxcMainServiceHelper.queryDiy(filters.toArray(new QFilter[0]), "id,orgid");
    }

    private static List<Long> toLongs(List<String> ids) {
        List<Long> out = new ArrayList<>();
        for (String id : ids) {
            // Blank or null entries are skipped, and non-numeric ones throw NumberFormatException.
            if (id != null && !id.trim().isEmpty()) {
                out.add(Long.parseLong(id.trim()));
            }
        }
        return out;
    }
}
