/*
 * Tests the tax analysis card, both in the group cockpit and in the board home's large-card mode.
 * The first case checks the monthly trend line, the year-on-year bars with a growth line,
 * drill-downs from both charts and the details jump. The other two check that the card narrows to
 * the chosen management area's orgs and that it shows zeros when the user may see no org. Each
 * case reads the chart lines the runner prints.
 */
package kd.taxc.tctsa.formplugin.cockpit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Runner;
import kd.taxc.tctsa.formplugin.CockpitRunner;

class CockpitTaxanalysisPluginTest {

    @Test
    void trendAndYearOnYearWithDrillDowns() throws Exception {
        Runner runner = CockpitRunner.open("tctsa_group_cockpit", "2026-01-01", "2026-06-30");
        List<String> out = runner.step("card tctsa_cockpit_taxanalysis");
        // Months without data still appear as 0.00, so the series covers every month of the chosen
        // range.
        assertTrue(out.contains("[tctsa_cockpit_taxanalysis] pointlinechartap:   series line \"纳税总额\": 2026-01=15.00, "
                + "2026-02=8.00, 2026-03=20.00, 2026-04=0.00, 2026-05=0.00, 2026-06=15.50 [color #9EB8FF]"), out.toString());
        // Clicking a month on the trend line opens the detail form with the ids of that month's
        // records.
        out = runner.step("chartclick pointlinechartap 2026-06");
        assertTrue(out.contains("[tctsa_cockpit_taxanalysis] show form tctsa_statistics_detail (MainNewTabPage) {ids=[1005, 1006]}"), out.toString());

        // Listbox entry 2 switches to year-on-year: prior-year bars plus a growth line. The
        // figures match (current - prior) / prior * 100, e.g. January 15.00 against 10.00 gives
        // 50.0000 and March 20.00 against 25.00 gives -20.0000; months with no prior value show 0.
        out = runner.step("listbox listboxap 2");
        assertTrue(out.contains("[tctsa_cockpit_taxanalysis] histogramchartap:   series bar \"2025年\": 1月份=10.00, 2月份=4.00, "
                + "3月份=25.00, 4月份=0, 5月份=0, 6月份=0"), out.toString());
        assertTrue(out.contains("[tctsa_cockpit_taxanalysis] histogramchartap:   series line \"同比增长(%)\": 1月份=50.0000, "
                + "2月份=100.0000, 3月份=-20.0000, 4月份=0, 5月份=0, 6月份=0 [color #F57582]"), out.toString());
        // A bar click names both the month and the series, so the drill-down lists the prior
        // year's March records.
        out = runner.step("chartclick histogramchartap 3月份 2025年");
        assertTrue(out.contains("[tctsa_cockpit_taxanalysis] show form tctsa_statistics_detail (MainNewTabPage) {ids=[902]}"), out.toString());

        runner.step("click querydetails");
        // The details jump is the third form this view has shown, after the two drill-downs, hence
        // index 2; mainjump carries the id of the launching page.
        FormShowParameter shown = runner.current().getShownParameters().get(2);
        assertEquals("tctsa_single_tongbi", shown.getFormId());
        assertEquals("税金同比分析", shown.getCaption());
        assertEquals("tctsa_group_cockpit", shown.getCustomParams().get("mainjump"));

        runner.step("back");
        // Start moves back before end so that the range is never inverted.
        runner.step("set startdate 2024-01-01");
        out = runner.step("set enddate 2024-03-31");
        assertTrue(out.contains("[tctsa_cockpit_taxanalysis] pointlinechartap:   series line \"纳税总额\": 2024-01=0.00, "
                + "2024-02=0.00, 2024-03=0.00 [color #9EB8FF]"), out.toString());
    }

    @Test
    void bigCardKeepsTheOrgsOfTheChosenArea() throws Exception {
        // enterType 1 opens the board home variant; choosing area 502 limits the card's figures to
        // that area's orgs.
        Runner runner = CockpitRunner.open("tctsa_board_home {\"enterType\":\"1\"}", "2026-01-01", "2026-06-30");
        runner.step("set manageareas 502");
        runner.step("cache type 1");
        List<String> out = runner.step("card tctsa_cockpit_taxanalysis");
        assertTrue(out.contains("[tctsa_cockpit_taxanalysis] pointlinechartap:   series line \"纳税总额\": 2026-01=3.00, "
                + "2026-02=0.00, 2026-03=0.00, 2026-04=0.00, 2026-05=0.00, 2026-06=0.50 [color #9EB8FF]"), out.toString());
        runner.step("click querydetails");
        FormView trend = runner.current().getShownViews().get(0);
        // The view opened by details receives orgList holding only org 102, so the chosen area's
        // orgs are carried through.
        assertEquals("[102]", String.valueOf(trend.getFormShowParameter().getCustomParams().get("orgList")));
    }

    @Test
    void bigCardWithNoPermittedOrgShowsNoOrgsData() throws Exception {
        // The second data file is layered over the cockpit fixture and leaves the user no
        // permitted org, so every month sums to 0.00.
        Runner runner = Runner.start("data/cockpit.json", "data/cockpit-noperm.json");
        runner.step("open tctsa_board_home {\"enterType\":\"1\"}");
        runner.step("set startdate 2026-01-01");
        runner.step("set enddate 2026-06-30");
        runner.step("cache type 1");
        List<String> out = runner.step("card tctsa_cockpit_taxanalysis");
        assertTrue(out.contains("[tctsa_cockpit_taxanalysis] pointlinechartap:   series line \"纳税总额\": 2026-01=0.00, "
                + "2026-02=0.00, 2026-03=0.00, 2026-04=0.00, 2026-05=0.00, 2026-06=0.00 [color #9EB8FF]"), out.toString());
    }
}
