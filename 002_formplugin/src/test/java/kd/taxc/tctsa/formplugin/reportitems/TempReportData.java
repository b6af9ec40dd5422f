package kd.taxc.tctsa.formplugin.reportitems;

import java.io.IOException;

import kd.bos.host.DataStore;
import kd.bos.host.Recorder;
import kd.bos.host.Runner;

/** The temporary fill items' data, loaded afresh, and a runner to play the steps. */
final class TempReportData {

    private TempReportData() {
    }

    static Runner start() throws IOException {
        DataStore.get().clear();
        Recorder.clear();
        DataStore.get().loadResource("data/temp-report-items.json");
        return new Runner();
    }
}
