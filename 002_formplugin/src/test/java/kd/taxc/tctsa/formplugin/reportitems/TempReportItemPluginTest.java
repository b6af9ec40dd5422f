/*
 * Checks the temporary report item form. Saving creates one report task per assigned org, the
 * filling dates are validated, and an org that already submitted its task cannot be unassigned.
 * Each test starts its own runner from the same fixture and replays form steps in order; pickers
 * are opened by a click and then entered with goto.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.Runner;

class TempReportItemPluginTest {

    @Test
    void savingAnItemForTwoOrgsMakesTwoTasksAndASubmittedOrgCannotBeRemoved() throws Exception {
        Runner runner = Runner.start("data/temp-report-items.json");
        for (String step : new String[]{"openbill tctsa_temp_report_item", "set billno LS-003", "set name 二季度房产税",
                "set end 2000-06-30", "click label_addlabel", "goto tctb_label_window", "selectrows billlistap 0", "close",
                "click label_addorg", "goto tctrc_risk_assign_org", "selectrows billlistap 0,1", "close",
                "newrow tempitems", "set entryname 房产原值"}) {
            runner.step(step);
        }
        // An end date of 2000-06-30 must be refused as earlier than the start, so this first save
        // stores nothing.
        assertTrue(runner.step("op save2").contains("[tctsa_temp_report_item] tip: 填报时间止不能在填报时间起之前。"));
        runner.step("set end 2099-06-30");
        runner.step("op save2");
        // One task bill per selected org. Each one copies the end date, the entry row's name and
        // the picked label, and has submitstatus 0.
        List<String> tasks = runner.step("rows tctsa_report_dtask_bill orgfield.name,end,submitstatus,entryentity.entryname,entryentity1.labelid billno=LS-003");
        assertEquals(List.of(
                "tctsa_report_dtask_bill orgfield.name=华东公司, end=2099-06-30, submitstatus=0, entryentity.entryname=房产原值, entryentity1.labelid=1301",
                "tctsa_report_dtask_bill orgfield.name=华南公司, end=2099-06-30, submitstatus=0, entryentity.entryname=房产原值, entryentity1.labelid=1301"), tasks);

        for (String step : new String[]{"openbill tctsa_temp_report_item 1800000000000000001", "click label_addorg",
                "goto tctrc_risk_assign_org", "selectrows billlistap 0"}) {
            runner.step(step);
        }
        // Selecting only the first org in the picker tries to drop the second org, which has a
        // submitted task. Closing the picker reports the failure, and both org rows stay.
        assertTrue(runner.step("close").contains("[tctsa_temp_report_item] error: 组织移除失败：【华南公司】已提交了临时填报任务。"));
        assertEquals(2, runner.current().getModel().getEntryRowCount("orgentity"));
    }

    @Test
    void savingWithStartClearedAndEndFilledReachesTheChecks() throws Exception {
        Runner runner = Runner.start("data/temp-report-items.json");
        runner.step("openbill tctsa_temp_report_item");
        // An empty start date with an end date set must not stop the save early. The save gets
        // past the date checks and fails only on the missing org sharing scope.
        runner.step("set start");
        runner.step("set end 2099-06-30");
        assertTrue(runner.step("op save2").contains("[tctsa_temp_report_item] tip: 请设置组织被共享范围。"));
    }
}
