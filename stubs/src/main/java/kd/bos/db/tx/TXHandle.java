// Stand-in for the Kingdee Cosmic platform's TXHandle: one transaction scope. The in-memory store keeps no undo log, so
// markRollback is recorded (isRollback) but does not undo writes already made.
package kd.bos.db.tx;

import kd.bos.host.Recorder;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
        Recorder.add("[tx] rollback marked");
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        Recorder.add(rollback ? "[tx] closed (rollback)" : "[tx] closed (commit)");
    }
}
