// Stand-in for the Kingdee Cosmic platform's TX: opens a transaction scope (see TXHandle for what the stand-in does).
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
