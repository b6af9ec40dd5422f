// Stand-in for the Kingdee Cosmic platform's HasPermOrgResult implementation: all orgs, or the listed ones.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

public class PermOrgResult implements HasPermOrgResult {

    private final boolean allOrgs;
    private final List<Long> orgs;

    public PermOrgResult(boolean allOrgs, List<Long> orgs) {
        this.allOrgs = allOrgs;
        this.orgs = orgs == null ? new ArrayList<>() : new ArrayList<>(orgs);
    }

    @Override
    public boolean hasAllOrgPerm() {
        return allOrgs;
    }

    @Override
    public List<Long> getHasPermOrgs() {
        return new ArrayList<>(orgs);
    }

    @Override
    public String toString() {
        return allOrgs ? "all orgs" : "orgs " + orgs;
    }
}
