/*
 * Drives the temporary report item list through the scripted runner on a JSON fixture, checking
 * label filtering, the disable, enable and delete rules, and read-only opening. All steps share
 * one runner, so each relies on the list state and selection left by the one before. Row 0 is
 * LS-001, which has a submitted task, and row 1 is LS-002, which has none.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.host.BillView;
import kd.bos.host.DataStore;
import kd.bos.host.Runner;

class TempReportItemListPluginTest {

    /**
     * Prefix of output lines from this list form; the expected messages below are built with it.
     */
    private static final String LIST = "[tctsa_temp_report_item_list] ";

    @Test
    void labelsFilterDisableEnableDeleteAndReadOnlyLink() throws Exception {
        Runner runner = Runner.start("data/temp-report-items.json");
        List<String> out = runner.step("openlist tctsa_temp_report_item_list");
        assertTrue(out.contains("0  | LS-001 | 一季度印花税 | 季度报送 | 2026-01-01 | 2026-03-31 | 1"), out.toString());
        assertTrue(out.contains("1  | LS-002 | 年度捐赠 | 年度报送 | 2026-01-01 | — | 1"), out.toString());
        assertTrue(runner.step("filter labelid.number L01").contains(LIST + "list tctsa_temp_report_item: 1 rows where labelid.number = 'L01'"));
        // A filter step with no value drops the label filter, so the row indexes below refer to
        // the full two-row list.
        runner.step("filter labelid.number");

        assertTrue(runner.step("op donothingtbldisable").contains(LIST + "tip: 请选择要执行的数据。"));
        runner.step("selectrows billlistap 0");
        // LS-001 cannot be disabled because it has a submitted temporary task, and that task must
        // still read billstatus 1 afterwards.
        assertTrue(runner.step("op donothingtbldisable").contains(LIST + "error: 编码为【LS-001】存在已提交的临时填报任务，不能禁用。"));
        assertEquals(List.of("tctsa_report_dtask_bill billstatus=1"), runner.step("rows tctsa_report_dtask_bill billstatus id=1800000000000000101"));
        runner.step("selectrows billlistap 1");
        runner.step("op donothingtbdel");
        // Delete asks for confirmation first, and only after Yes does it refuse an item that is
        // still enabled.
        assertTrue(runner.step("answer Yes").contains(LIST + "error: 只有禁用的可以删除。"));
        runner.step("selectrows billlistap 1");
        assertTrue(runner.step("op donothingtbldisable").contains(LIST + "success: 禁用成功。"));
        // Disabling LS-002 must leave billstatus "0" on the stored record with this id.
        assertEquals("0", DataStore.get().findById(1800000000000000103L).getString("billstatus"));
        assertTrue(runner.step("op donothingtblenable").contains(LIST + "success: 启用成功。"));
        // A second enable is refused because the item is already enabled.
        assertTrue(runner.step("op donothingtblenable").contains(LIST + "error: 编码为【LS-002】数据已为可用状态，不能启用。"));
        runner.step("op donothingtbldisable");
        runner.step("op donothingtbdel");
        assertTrue(runner.step("answer Yes").contains(LIST + "success: 删除成功。"));
        // Deleting the disabled item leaves no task bill with its number.
        assertEquals(List.of(), runner.step("rows tctsa_report_dtask_bill id billno=LS-002"));

        runner.step("user 2");
        runner.step("linkrow billno 0");
        runner.step("goto tctsa_temp_report_item");
        assertEquals(BillOperationStatus.VIEW, ((BillView) runner.current()).getBillStatus());
    }
}
