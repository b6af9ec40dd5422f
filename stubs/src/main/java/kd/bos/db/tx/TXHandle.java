// Stand-in for the Kingdee Cosmic platform's TXHandle: one transaction scope over the in-memory store. It takes a
// snapshot of the store when it opens; closed after markRollback, it puts the snapshot back, undoing the scope's writes.
package kd.bos.db.tx;

import kd.bos.host.DataStore;
import kd.bos.host.Recorder;

public class TXHandle implements AutoCloseable {

    private final Object snapshot = DataStore.get().snapshot();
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
        if (rollback) {
            DataStore.get().restore(snapshot);
        }
        Recorder.add(rollback ? "[tx] closed (rollback)" : "[tx] closed (commit)");
    }
}
