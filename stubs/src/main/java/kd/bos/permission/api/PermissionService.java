// Stand-in for the Kingdee Cosmic platform's permission service: which orgs a user may work in.
// Data: `perm_userorg` rows {user (user id), org (ref bos_org), permitem (optional permission item id)}. A user with no
// rows at all has every org for every permission item (administrator). Otherwise the user has, for permission item P,
// the orgs of their rows whose permitem is empty or P. App and entity are accepted and not used to narrow the answer.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Recorder;
import kd.bos.host.Values;

public class PermissionService {

    public static final String ENTITY = "perm_userorg";

    private static List<DynamicObject> rowsOf(long userId) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : DataStore.get().table(ENTITY)) {
            Object user = row.get("user");
            if (user instanceof DynamicObject) {
                user = ((DynamicObject) user).getPkValue();
            }
            if (user != null && Values.toLong(user) == userId) {
                out.add(row);
            }
        }
        return out;
    }

    private static boolean itemMatches(DynamicObject row, String permItemId) {
        String item = Values.toText(row.get("permitem"));
        return item == null || item.isEmpty() || item.equals(permItemId);
    }

    private static Long orgOf(DynamicObject row) {
        Object org = row.get("org");
        if (org instanceof DynamicObject) {
            org = ((DynamicObject) org).getPkValue();
        }
        return org == null ? null : Values.toLong(org);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        List<DynamicObject> rows = rowsOf(userId);
        HasPermOrgResult result;
        if (rows.isEmpty()) {
            result = new PermOrgResult(true, new ArrayList<>());
        } else {
            List<Long> orgs = new ArrayList<>();
            for (DynamicObject row : rows) {
                Long org = orgOf(row);
                if (org != null && itemMatches(row, permItemId) && !orgs.contains(org)) {
                    orgs.add(org);
                }
            }
            result = new PermOrgResult(false, orgs);
        }
        Recorder.add("[perm] user " + userId + " " + appId + "/" + entityNumber + "/" + permItemId + ": " + result);
        return result;
    }

    /** Whether the user holds the permission item in the org (orgId 0 = in any org). */
    public static boolean checkPermission(long userId, long orgId, String appId, String entityNumber, String permItemId) {
        List<DynamicObject> rows = rowsOf(userId);
        boolean ok = rows.isEmpty();
        for (DynamicObject row : rows) {
            Long org = orgOf(row);
            if (itemMatches(row, permItemId) && (orgId == 0L || (org != null && org == orgId))) {
                ok = true;
                break;
            }
        }
        Recorder.add("[perm] user " + userId + " org " + orgId + " " + entityNumber + "/" + permItemId + ": "
                + (ok ? "granted" : "refused"));
        return ok;
    }
}
