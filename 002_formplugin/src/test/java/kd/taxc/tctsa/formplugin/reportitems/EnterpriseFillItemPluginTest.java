/*
 * Tests the enterprise fill page for the fixed items of a sharing plan. The first case enters
 * amounts, saves them as drafts with status A, submits them to status B and refuses a second
 * submit. It then switches org to see that org's own items and checks period validation and the
 * fill period switch. The other cases check that picking a past quarter card sets the quarter
 * range, and that a card leaves the list once its enabled items are done; stored() reads saved
 * rows back as text.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.host.DataStore;
import kd.bos.host.FormView;
import kd.bos.host.Runner;

class EnterpriseFillItemPluginTest {

    @Test
    void savesDraftsOfThisMonthThenSubmitsThem() throws Exception {
        Runner runner = Runner.start("data/sharing-plan.json", "data/fill-list.json");
        runner.step("user 1");
        runner.step("org 100");
        runner.step("open tctsa_enterprise_fill");
        FormView page = runner.current();
        // With the default fill period org 100 gets GD001 and GD003; GD002 belongs to fill period
        // 2, as the last step shows.
        assertEquals("[GD001, GD003]", page.getModel().getEntryEntity("entryentity").stream().map(r -> r.getString("number")).toList().toString());
        // The card list holds 12 plus 4 rows, and the second case shows row 12 is a quarter card.
        assertEquals(12 + 4, page.getModel().getEntryRowCount("entryentity1"));

        // Amount is set on row 0 and decimal on row 1; the untouched field stays null for GD001's
        // decimal and 0 for GD003's amount.
        runner.step("set amount 1200.50 0");
        runner.step("set decimal 35 1");
        assertTrue(runner.step("op donothing").contains("[tctsa_enterprise_fill] success: 保存成功。"));
        assertEquals("[GD001 A 1200.50 null, GD003 A 0 35]", stored());
        assertTrue(runner.step("op donothingsubmit").contains("[tctsa_enterprise_fill] success: 提交成功"));
        assertEquals("[GD001 B 1200.50 null, GD003 B 0 35]", stored());
        // Submit only takes drafts; after the first submit none are left, so the second submit
        // gets an error.
        assertTrue(runner.step("op donothingsubmit").contains("[tctsa_enterprise_fill] error: 仅支持提交暂存的数据，当前没有可提交的数据。"));

        // Org 200 gets its own item; after saving and refreshing, the page shows only GD004 with
        // the 88 entered for it.
        runner.step("set org 200");
        runner.step("set amount 88 0");
        runner.step("op donothing");
        runner.step("item toolbarap refresh");
        assertEquals("华北公司 #200", FormView.show(page.getModel().getValue("org")));
        assertEquals("[GD004 88]", page.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getString("number") + " " + FormView.show(r.get("amount"))).toList().toString());
        runner.step("set org 100");

        // A start date not on a period boundary is refused, since 2026-01-02 cannot begin a whole
        // month, quarter, half year or year.
        List<String> out = runner.step("set skssqq 2026-01-02");
        assertTrue(out.contains("[tctsa_enterprise_fill] error: 所属期需为完整的填报周期，例如：整月、整季、整半年或整年。"), out.toString());
        // Fill period 2 lists GD002 instead of the default items.
        runner.step("set fillperiod 2");
        assertEquals("[GD002]", page.getModel().getEntryEntity("entryentity").stream().map(r -> r.getString("number")).toList().toString());
    }

    @Test
    void aPastQuarterCardKeepsItsRange() throws Exception {
        Runner runner = Runner.start("data/sharing-plan.json", "data/fill-list.json");
        runner.step("org 100");
        runner.step("open tctsa_enterprise_fill");
        // Row 12 is a quarter card; selecting it sets fill period 2 and a January-to-March range.
        runner.step("selectrows entryentity1 12");
        FormView page = runner.current();
        assertEquals("2", page.getModel().getValue("fillperiod"));
        assertTrue(FormView.show(page.getModel().getValue("skssqq")).endsWith("-01-01"));
        assertTrue(FormView.show(page.getModel().getValue("skssqz")).endsWith("-03-31"));
    }

    @Test
    void aCardIsDoneWhenItsEnabledItemsAreDone() throws Exception {
        Runner runner = Runner.start("data/sharing-plan.json", "data/fill-list.json", "data/fill-list-disabled.json");
        runner.step("org 100");
        runner.step("open tctsa_enterprise_fill");
        runner.step("set amount 10 0");
        runner.step("set decimal 3 1");
        runner.step("op donothing");
        // Marking every saved row as status C makes the card's enabled items done, so with the
        // disabled-item fixture the card drops out, leaving 15 rows.
        DataStore.get().table("tctsa_fixed_filling_query").forEach(r -> r.set("billstatus", "C"));
        runner.step("item toolbarap refresh");
        assertEquals(12 + 4 - 1, runner.current().getModel().getEntryRowCount("entryentity1"));
    }

    /**
     * Sorted so that the text does not depend on the order the store returns rows in.
     */
    private static String stored() {
        return DataStore.get().table("tctsa_fixed_filling_query").stream()
                .map(r -> r.getString("number") + " " + r.getString("billstatus") + " " + FormView.show(r.getBigDecimal("amount"))
                        + " " + FormView.show(r.get("decimal")))
                .sorted().collect(Collectors.toList()).toString();
    }
}
