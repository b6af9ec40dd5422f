// Stand-in for kd.taxc.bdtaxr's TaxcCombineDataServiceHelper: tax-main questions combined with the user's permission.
// Reads tctb_tax_main {orgid, istaxpayer, enable} and the permission stand-in (perm_userorg, see PermissionService).
package kd.taxc.bdtaxr.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Query;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcCombineDataServiceHelper {

    /** The view permission item of the tax-main data. */
    private static final String VIEW_PERM = "47150e89000000ac";

    /** Ids of the enabled taxpayer orgs (tax main istaxpayer = true) that the user may see. */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdsByTaxpayerWithPerm(long userId) {
        HasPermOrgResult perm = PermissionService.getAllPermOrgs(userId, "bdtaxr", "tctb_tax_main", VIEW_PERM);
        List<Long> out = new ArrayList<>();
        QFilter[] filters = {new QFilter("istaxpayer", "=", true), new QFilter("enable", "=", "1")};
        for (DynamicObject row : Query.find("tctb_tax_main", filters)) {
            Object org = row.get("orgid");
            if (org instanceof DynamicObject) {
                org = ((DynamicObject) org).getPkValue();
            }
            Long orgId = org == null ? null : Values.toLong(org);
            if (orgId != null && !out.contains(orgId) && (perm.hasAllOrgPerm() || perm.getHasPermOrgs().contains(orgId))) {
                out.add(orgId);
            }
        }
        return TaxResult.success(out);
    }
}
