// Stand-in for the Kingdee Cosmic platform's OrgUnitServiceHelper: walks the org tree held in the data store.
// Org model: `bos_org` rows {id, number, name, parent (id of the parent org, empty for a root), enable ("1"/"0"), ...}.
// The stand-in keeps one tree for every org view, so the view number ("40" = tax view) does not change the answer.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Values;

public class OrgUnitServiceHelper {

    /** The given orgs and every org below them (children, grandchildren ...), the given ones first when includeSelf. */
    public static List<Long> getAllSubordinateOrgs(String viewNumber, List<Long> orgIds, boolean includeSelf) {
        Set<Long> out = new LinkedHashSet<>();
        if (orgIds == null) {
            return new ArrayList<>();
        }
        if (includeSelf) {
            out.addAll(orgIds);
        }
        List<Long> level = new ArrayList<>(orgIds);
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (DynamicObject org : DataStore.get().table("bos_org")) {
                Object parent = org.get("parent");
                if (parent instanceof DynamicObject) {
                    parent = ((DynamicObject) parent).getPkValue();
                }
                if (parent == null || "".equals(parent)) {
                    continue;
                }
                long parentId = Values.toLong(parent);
                long id = Values.toLong(org.getPkValue());
                if (level.contains(parentId) && !out.contains(id) && !orgIds.contains(id)) {
                    out.add(id);
                    next.add(id);
                }
            }
            level = next;
        }
        return new ArrayList<>(out);
    }
}
