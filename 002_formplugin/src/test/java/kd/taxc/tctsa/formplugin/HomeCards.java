package kd.taxc.tctsa.formplugin;

import kd.bos.host.Runner;

/** The data of the home cards loaded, user 1; home(): the home page open on Jan–Jun 2025. */
final class HomeCards {

    static Runner load() throws Exception {
        Runner runner = Runner.start("data/homecards.json");
        // Cards count only orgs permitted to user 1 in the data file.
        runner.step("user 1");
        return runner;
    }

    static Runner home() throws Exception {
        Runner runner = load();
        runner.step("open tctsa_apphome");
        // Start goes before end, since the page refuses a start after its current end.
        runner.step("set startdate 2025-01-01");
        runner.step("set enddate 2025-06-30");
        return runner;
    }
}
