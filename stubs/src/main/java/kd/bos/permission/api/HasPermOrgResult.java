// Stand-in for the Kingdee Cosmic platform's HasPermOrgResult: the orgs a user may see for a permission item.
package kd.bos.permission.api;

import java.util.List;

public interface HasPermOrgResult {
    boolean hasAllOrgPerm();

    List<Long> getHasPermOrgs();
}
