/*
 * Tests the kanban detail form, opened with a clicked period, orgs and item. It draws per-item
 * bars and a matching entry list. It refuses an end date outside the clicked range and puts the
 * old end back, and it redraws for a narrowed start date that survives a row selection.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.Runner;

class TaxDetailChartFormPluginTest {

    @Test
    void showsTheItemsOfOneOrgForTheClickedPeriod() throws Exception {
        Runner runner = Runner.start("data/sharing-plan.json", "data/kanban.json");
        runner.step("open tctsa_kanban_details {\"combofield\":\"2\",\"flag\":\"1\",\"clickStartDate\":\"2025-01-01 00:00:00\","
                + "\"clickEndDate\":\"2025-01-31 23:59:59\",\"orgfield\":[100,200],\"taxName\":\"100\"}");
        List<String> charts = runner.step("charts");
        assertTrue(charts.contains("  x axis category \"组织\" [工会经费, 印花税备查]"), charts.toString());
        // Bars are stacked and counted in units of ten thousand, 1.20 and 0.50 for the two items.
        assertTrue(charts.contains("  series bar \"填报金额(万元) \": 填报金额(万元) =1.20 (#40A9FF), 填报金额(万元) =0.50 (#40A9FF) [stack stack]"), charts.toString());
        FormView page = runner.current();
        // The entry list holds the same two items in the same order as the chart's axis.
        assertEquals("[工会经费, 印花税备查]", page.getModel().getEntryEntity("entryentity1").stream().map(r -> r.getString("sxname")).toList().toString());

        // 2025-02-28 falls after the clicked end 2025-01-31, so it is refused and the old end is
        // restored.
        assertTrue(runner.step("set daterange_enddate 2025-02-28").contains("[tctsa_kanban_details] error: 日期超出分析区间，请重新选择"));
        assertEquals("2025-01-31 23:59:59", FormView.show(page.getModel().getValue("daterange_enddate")));
    }

    @Test
    void redrawsForTheChosenDatesAndKeepsThemOnRowSelection() throws Exception {
        Runner runner = Runner.start("data/sharing-plan.json", "data/kanban.json");
        runner.step("open tctsa_kanban_details {\"combofield\":\"2\",\"flag\":\"1\",\"clickStartDate\":\"2025-01-01 00:00:00\","
                + "\"clickEndDate\":\"2025-02-28 23:59:59\",\"orgfield\":[100,200],\"taxName\":\"100\"}");
        // Moving the start into February leaves one item in range, and selecting a row must keep
        // that start date.
        runner.step("set daterange_startdate 2025-02-01");
        runner.step("selectrows entryentity1 0");
        List<String> charts = runner.step("charts");
        assertTrue(charts.contains("  x axis category \"组织\" [工会经费]"), charts.toString());
        assertEquals("2025-02-01", FormView.show(runner.current().getModel().getValue("daterange_startdate")));
    }
}
