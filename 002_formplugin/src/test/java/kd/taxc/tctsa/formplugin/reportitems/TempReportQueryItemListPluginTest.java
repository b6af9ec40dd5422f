/*
 * Checks the query list of temporary tasks as user 2. It lists only tasks with billstatus 1 and
 * submitstatus 1, opens one read-only in the filling form, and reopens it for refilling.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.host.Runner;

class TempReportQueryItemListPluginTest {

    @Test
    void listsSubmittedTasksOpensThemReadOnlyAndRefills() throws Exception {
        Runner runner = Runner.start("data/temp-report-items.json");
        runner.step("user 2");
        List<String> out = runner.step("openlist tctsa_temp_report_query");
        assertTrue(out.contains("[tctsa_temp_report_query] list tctsa_report_dtask_bill: 1 rows where billstatus = '1' and submitstatus = '1'"), out.toString());
        // Refill needs a selected row; with none it shows only the select-data tip.
        assertTrue(runner.step("op donothing").contains("[tctsa_temp_report_query] tip: 请选择要执行的数据。"));

        out = runner.step("linkrow billno 0");
        // The link opens the filling form with isstay=1 and the task id, and the form loads the
        // saved amount into its second entry row.
        assertTrue(out.contains("[tctsa_stay_report_dtask] open tctsa_stay_report_dtask {isstay=1, numberid=1800000000000000102}"), out.toString());
        assertTrue(out.contains("[tctsa_stay_report_dtask] amountfield[1] = 15.00"), out.toString());
        runner.step("goto tctsa_stay_report_dtask");
        assertEquals(OperationStatus.VIEW, runner.current().getStatus());

        runner.step("back");
        runner.step("selectrows billlistap 0");
        runner.step("op donothing");
        // After Yes, refill moves the task's submitstatus from 1 to 2.
        assertTrue(runner.step("answer Yes").contains("[tctsa_temp_report_query] success: 重新填报成功。"));
        assertEquals(List.of("tctsa_report_dtask_bill submitstatus=2"),
                runner.step("rows tctsa_report_dtask_bill submitstatus id=1800000000000000102"));
    }
}
