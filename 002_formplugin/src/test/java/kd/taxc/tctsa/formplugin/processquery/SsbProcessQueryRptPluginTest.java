/*
 * Checks the declaration progress report for three orgs. Setting the grouping shows the step
 * percentages. The table lists due periods whether declared or not, only declared rows link to the
 * declaration view, and clearing the tax type stops the query.
 */
package kd.taxc.tctsa.formplugin.processquery;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.Runner;

class SsbProcessQueryRptPluginTest {

    @Test
    void showsDuePeriodsDeclaredOrNotWithProgressSteps() throws Exception {
        Runner runner = Runner.start("data/ssbprocess.json");
        // The user, org and filters are set before the grouping, whose change produces the wizard
        // output checked next.
        for (String step : new String[]{"user 1", "org 101", "open tctsa_ssb_process", "set orgs 101,102,103",
                "set taxtype 1", "set datefield 2025-04-10"}) {
            runner.step(step);
        }
        List<String> out = runner.step("set group 3");
        // Percentages are over the three chosen orgs: two of three compiled gives 66.67%, one of
        // three declared or paid gives 33.33%.
        assertTrue(out.contains("[tctsa_ssb_process] wizardap: steps [已编制 [process] 66.67%, 已申报 [process] 33.33%, 已缴款 [process] 33.33%]"), out.toString());
        out = runner.step("table");
        assertTrue(out.contains("row 0: 0 | 102 | <nolink>2025年01月01日-2025年03月31日 | undeclare | 0 | "), out.toString());
        assertTrue(out.contains("row 2: zzsybnsr | 101 | 2025年03月01日-2025年03月31日 | declared | 1 | SB-HN-2503"), out.toString());
        assertTrue(out.contains("row 3: zzsybnsr | 103 | 2025年01月01日-2025年03月31日 | editing | 0 | SB-HD-25Q1"), out.toString());
        // Row 4 is a subtotal whose period column holds the count 2, shown without a link.
        assertTrue(out.contains("row 4: zzsybnsr |  | <nolink>2 |  |  | "), out.toString());

        // Undeclared rows carry no link, so clicking row 0 reports none, while declared row 2
        // opens the view with its declaration id.
        assertTrue(runner.step("link ssqcol 0").contains("[tctsa_ssb_process] reportlistap: no link at ssqcol[0]"));
        String shown = String.join("\n", runner.step("link ssqcol 2"));
        assertTrue(shown.contains("show form tcvat_declare_zzsybnsr_view") && shown.contains("sbbid=9101"), shown);

        runner.step("set taxtype");
        assertTrue(runner.step("query").contains("[tctsa_ssb_process] query stopped by verifyQuery"));
    }
}
