/*
 * Walks a temporary report task through fill, save, submit and refill. Each amount edit is written
 * straight into the task bill. STATE reads the bill's combofield and submitstatus, and submit
 * needs every entry filled. A second case opens the form without a task id and still allows a
 * field edit.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.DataStore;
import kd.bos.host.Runner;

class StayReportTaskItemPluginTest {

    /**
     * Lists combofield and submitstatus of the one task bill used in these cases.
     */
    private static final String STATE = "rows tctsa_report_dtask_bill combofield,submitstatus id=1800000000000000101";

    @Test
    void fillSaveSubmitAndRefill() throws Exception {
        Runner runner = Runner.start("data/temp-report-items.json");
        runner.step("openlist tctsa_temp_report_query");
        runner.step("show tctsa_stay_report_dtask {\"numberid\": 1800000000000000101, \"isstay\": \"0\"}");
        List<String> shown = runner.step("print");
        // The first printed line starts with the orgfield prefix, which is cut off before
        // comparing the org.
        assertEquals("华东公司 #1001", shown.get(0).substring("orgfield = ".length()));
        assertTrue(shown.containsAll(List.of("start = 2026-01-01", "end = 2026-03-31")), shown.toString());
        runner.step("set amountfield 120000.00 0");
        // The amount is already in the stored bill before any save.
        assertEquals("120000.00", DataStore.get().findById(1800000000000000101L)
                .getDynamicObjectCollection("entryentity").get(0).getBigDecimal("amountfield").toPlainString());
        assertTrue(runner.step("op donothingsave").contains("[tctsa_stay_report_dtask] success: 保存成功。"));
        // Saving gives combofield 1 and submitstatus 0.
        assertEquals(List.of("tctsa_report_dtask_bill combofield=1, submitstatus=0"), runner.step(STATE));
        // Submit is refused while the second entry still has no amount.
        assertTrue(runner.step("op donothingsumbit").contains("[tctsa_stay_report_dtask] error: 有事项未进行金额填报，请完成填报再提交。"));
        runner.step("set amountfield 36.50 1");
        // Once every entry has an amount, submit succeeds and the message appears on the list form
        // rather than the task form.
        assertTrue(runner.step("op donothingsumbit").contains("[tctsa_temp_report_query] success: 提交成功！"));
        // A successful submit sets combofield 2 and submitstatus 1.
        assertEquals(List.of("tctsa_report_dtask_bill combofield=2, submitstatus=1"), runner.step(STATE));

        runner.step("back");
        // The list is refreshed and the bill opened from its link, and the task form is brought
        // forward before refill.
        runner.step("op refresh");
        runner.step("linkrow billno 0");
        runner.step("goto tctsa_stay_report_dtask");
        runner.step("op donothingrefill");
        // Confirmed refill re-enables amount entry and sets submitstatus 2, while combofield stays
        // 2.
        assertTrue(runner.step("answer Yes").contains("[tctsa_stay_report_dtask] enable amountfield[0] = true"));
        assertEquals(List.of("tctsa_report_dtask_bill combofield=2, submitstatus=2"), runner.step(STATE));
    }

    @Test
    void editsAFormOpenedWithoutBillId() throws Exception {
        Runner runner = Runner.start("data/temp-report-items.json");
        runner.step("openlist tctsa_temp_report_query");
        runner.step("show tctsa_stay_report_dtask {}");
        // Without a numberid the form still takes the edit and echoes the new value.
        assertEquals(List.of("[tctsa_stay_report_dtask] des = abc"), runner.step("set des abc"));
    }
}
