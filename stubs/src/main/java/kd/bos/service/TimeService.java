// Stand-in for the Kingdee Cosmic platform's TimeService: the server clock that filter building uses for date variables.
package kd.bos.service;

import java.util.Date;

public class TimeService {

    public Date getCurrentSystemTime() {
        return new Date();
    }
}
