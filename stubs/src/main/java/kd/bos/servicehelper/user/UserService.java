// Stand-in for the Kingdee Cosmic platform's UserService: who the current user is, for filter building.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;

public class UserService {

    public long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
