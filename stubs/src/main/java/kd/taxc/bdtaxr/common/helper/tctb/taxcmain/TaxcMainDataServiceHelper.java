// Stand-in for kd.taxc.bdtaxr's TaxcMainDataServiceHelper: reads tax-main data (entity tctb_tax_main) from the store.
// Tax-main rows: {id, orgid (ref bos_org), number, name, istaxpayer, enable ("1"/"0"), status, taxationsys (id of the
// taxation system, empty = China 1), taxoffice (ref of the tax office), registeraddress (ref bd_admindivision), ...}.
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Query;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcMainDataServiceHelper {

    public static final String ENTITY = "tctb_tax_main";

    /** The whole tax-main rows of the orgs in the taxation system, whatever their status or enable flag. */
    public static TaxResult<List<DynamicObject>> queryTaxcMainByOrgIdsWithNoStatus(List<Long> orgIds, Long taxationsysId) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : Query.find(ENTITY, new QFilter[]{new QFilter("orgid", "in", orgIds)})) {
            Object sys = row.get("taxationsys");
            if (sys instanceof DynamicObject) {
                sys = ((DynamicObject) sys).getPkValue();
            }
            long rowSys = sys == null || "".equals(sys) ? 1L : Values.toLong(sys);
            if (taxationsysId == null || rowSys == taxationsysId) {
                out.add(DataStore.copy(row));
            }
        }
        return TaxResult.success(out);
    }
}
