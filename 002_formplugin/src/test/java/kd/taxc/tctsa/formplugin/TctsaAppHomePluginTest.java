/*
 * Checks the home page's date range. The page opens on January 1 of the current year through
 * today, and a start later than the end is refused with a tip while the old start is kept. A valid
 * change, or the refresh event, fires the grid container trigger.
 */
package kd.taxc.tctsa.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.Runner;

class TctsaAppHomePluginTest {

    @Test
    void opensWithThisYearAndRefusesStartAfterEnd() {
        Runner runner = new Runner();
        runner.step("open tctsa_apphome");
        FormView home = runner.current();
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(year + "-01-01", home.getPageCache().get("startdate"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), home.getPageCache().get("enddate"));

        // 2099-12-01 is later than any current end date, so the refusal holds on whatever day the
        // test runs.
        List<String> out = runner.step("set startdate 2099-12-01");
        assertTrue(out.contains("[tctsa_apphome] tip: 月份选择不符合要求，开始月份不能大于结束月份"), out.toString());
        assertEquals(year + "-01-01", FormView.show(home.getModel().getValue("startdate")));

        // The start is January 1, so March 15 of the same year is a valid end and is stored in the
        // page cache.
        out = runner.step("set enddate " + year + "-03-15");
        assertEquals(year + "-03-15", home.getPageCache().get("enddate"));
        assertTrue(out.contains("[tctsa_apphome] gridcontainerap.trigger[{}]"), out.toString());
        assertTrue(runner.step("event refreshFromGridContainer").contains("[tctsa_apphome] gridcontainerap.trigger[{}]"));
    }
}
