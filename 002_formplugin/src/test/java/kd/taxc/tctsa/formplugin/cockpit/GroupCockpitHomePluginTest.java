/*
 * Checks the group cockpit home page: the default org and range, refusal of a start month later
 * than the end month, restoring a cleared date, refresh saving the range to the page cache and
 * triggering the card grid, and the board home variant hiding the org field.
 */
package kd.taxc.tctsa.formplugin.cockpit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.Runner;
import kd.taxc.tctsa.formplugin.CockpitRunner;

class GroupCockpitHomePluginTest {

    @Test
    void fillsRangeAndOrgRefusesStartAfterEndAndRefreshesCards() throws Exception {
        Runner runner = CockpitRunner.open("tctsa_group_cockpit", "2026-01-01", "2026-12-31");
        FormView home = runner.current();
        assertEquals("上海制造 #101", FormView.show(home.getModel().getValue("org")));
        assertTrue(home.isVisible("org"));

        List<String> out = runner.step("set startdate 2099-03-01");
        // A rejected start date only shows a tip; the card grid is not triggered, so cards are
        // never refreshed with an inverted range.
        assertTrue(out.contains("[tctsa_group_cockpit] tip: 月份选择不符合要求，开始月份不能大于结束月份"), out.toString());
        assertFalse(out.contains("[tctsa_group_cockpit] gridcontainerap.trigger[{}]"));

        runner.step("set startdate 2026-01-01");
        // Clearing the end date restores its previous value rather than leaving the field empty.
        runner.step("set enddate");
        assertEquals("2026-12-31", FormView.show(home.getModel().getValue("enddate")), "a cleared date comes back");
        // Refresh writes the start date into the page cache and then triggers the card grid.
        out = runner.step("item toolbarap refresh1");
        assertEquals("2026-01-01", home.getPageCache().get("startdate"));
        assertTrue(out.contains("[tctsa_group_cockpit] gridcontainerap.trigger[{}]"), out.toString());

        // The board home variant caches enterType 1 and hides the org field.
        runner.step("open tctsa_board_home {\"enterType\":\"1\"}");
        assertFalse(runner.current().isVisible("org"));
        assertEquals("1", runner.current().getPageCache().get("enterType"));
    }
}
