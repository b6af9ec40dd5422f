package kd.taxc.tctsa.formplugin;

import kd.bos.host.Runner;

/**
 * Runner over data/cockpit.json with a host page open on a query range (start first, so no range is refused)
 */
public final class CockpitRunner {

    public static Runner open(String host, String start, String end) throws Exception {
        Runner runner = Runner.start("data/cockpit.json");
        runner.step("open " + host);
        // The page opens with the end set to today and refuses a start after the end, so start
        // must not be later than today.
        runner.step("set startdate " + start);
        runner.step("set enddate " + end);
        return runner;
    }
}
