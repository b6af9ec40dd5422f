/*
 * Tests the tax kanban. It refuses an analysis start later than the end, and it sums fill amounts
 * per item or per org in stacked bars. A bar click opens the detail form with the range, orgs and
 * item, and a two-month range emits a monthly series per org. A period choice with no whole
 * filling period in range is refused.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.host.Runner;

class TaxKanbanPluginTest {

    @Test
    void sumsFillAmountsByItemAndByOrgAndDrillsIntoTheDetail() throws Exception {
        Runner runner = Runner.start("data/sharing-plan.json", "data/kanban.json");
        runner.step("user 1");
        runner.step("open tctsa_tax_kanban");
        // Setting only the end first fails, because the start in place is later than 2025-01-31.
        assertTrue(runner.step("set skssqz 2025-01-31").contains("[tctsa_tax_kanban] error: 分析区间起不能大于分析区间止，请重新选择。"));
        runner.step("set skssqq 2025-01-01");
        List<String> charts = runner.step("charts");
        assertTrue(charts.contains("  x axis category \"\" [工会经费, 印花税备查]"), charts.toString());
        // Combofield 1 groups by item, giving 4.20 and 0.50 in units of ten thousand.
        assertTrue(charts.contains("  series bar \"金额 (万元)\": =4.20 (#40A9FF), =0.50 (#40A9FF) [stack stack]"), charts.toString());

        runner.step("chartclick histogramchartap 工会经费");
        FormShowParameter detail = runner.current().getShownParameters().get(0);
        assertEquals("tctsa_kanban_details", detail.getFormId());
        // Without an org filter the detail receives both orgs, the range and the clicked item's
        // name.
        assertEquals("{combofield=1, flag=1, clickStartDate=2025-01-01 00:00:00, clickEndDate=2025-01-31 00:00:00, orgfield=[100,200], taxName=工会经费}",
                detail.getCustomParams().toString());
        // With only org 200 chosen, the opened detail groups by org and shows just that org.
        runner.step("set orgfield 200");
        runner.step("chartclick histogramchartap 工会经费");
        runner.step("goto tctsa_kanban_details");
        charts = runner.step("charts");
        assertTrue(charts.contains("  x axis category \"组织\" [华北公司]"), charts.toString());
        runner.step("back");
        runner.step("set orgfield");

        // Combofield 2 groups by org: 1.70 and 3.00 add up to 4.70, the same as the item view's
        // 4.20 + 0.50.
        runner.step("set combofield 2");
        charts = runner.step("charts");
        assertTrue(charts.contains("  series bar \"金额 (万元)\": =1.70 (#40A9FF), =3.00 (#40A9FF) [stack stack]"), charts.toString());
        // Extending the end to February adds a month to each org's series; org 200 has nothing in
        // February and gets 0.00.
        List<String> out = runner.step("set skssqz 2025-02-28");
        assertTrue(out.stream().anyMatch(l -> l.contains("{xAxis=[2025-01, 2025-02], data=[1.70, 0.80], nameY=金额 (万元), nameX=(月份), name=华南公司, nameId=100")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.contains("{xAxis=[2025-01, 2025-02], data=[3.00, 0.00], nameY=金额 (万元), nameX=(月份), name=华北公司, nameId=200")), out.toString());
        // With period 2 the January-to-February range holds no whole filling period, so the choice
        // is refused.
        assertTrue(runner.step("set period 2").contains("[tctsa_tax_kanban] error: 该分析区间内没有完整的填报所属期，请重新选择。"));
    }
}
