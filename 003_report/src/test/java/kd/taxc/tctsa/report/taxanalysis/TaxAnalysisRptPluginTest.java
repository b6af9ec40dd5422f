/*
 * Checks the tax analysis report for orgs 101 and 102 in the first quarter of 2025. It covers each
 * tax against the same period last year, a row total per org, column hiding by tax type and the
 * month-order check.
 */
package kd.taxc.tctsa.report.taxanalysis;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.Runner;

class TaxAnalysisRptPluginTest {

    @Test
    void sumsEachTaxPerOrgAndOfficeAgainstLastYear() throws Exception {
        Runner runner = Runner.start("data/tjsjb.json");
        for (String step : new String[]{"user 1", "org 101", "open tctsa_taxanalysis", "set orgs 101,102",
                "set startdate 2025-01-01", "set enddate 2025-03-31", "set periodtype 2", "set isshow true"}) {
            runner.step(step);
        }
        List<String> out = runner.step("query");
        // (23400 - 10800) / 10800 = 116.67%, and the row total is 23400.00 + 50000.00 = 73400.00.
        assertTrue(out.contains("row 0: 华南公司 | 深圳税务局 | 23400.00 | 10800.00 | 116.67% | 50000.00 | 40000.00 | 25.00% |  |  |  |  |  |  | 73400.00 | 深圳片区 | 制造业 | "), out.toString());
        assertTrue(out.contains("row 1: 华北公司 | 北京税务局 | 1000.00 | 1200.00 | -16.67% |  |  |  |  |  |  |  |  |  | 1000.00 | 北京片区 | 制造业 | "), out.toString());
        // The total row sums the org rows, 23400.00 + 1000.00 = 24400.00, and leaves the growth
        // and row-total columns empty.
        assertTrue(out.contains("row 2: 合计 |  | 24400.00 | 12000.00 |  | 50000.00 | 40000.00 |  |  |  |  |  |  |  |  |  |  | "), out.toString());

        runner.step("set taxtype 1");
        out = runner.step("query");
        // Choosing one tax type hides the other taxes' column groups and issumline.
        assertTrue(out.contains("hidden: qysds/bq_qysds, qysds/sntq_qysds, qysds/tb_qysds, fcs/bq_fcs, fcs/sntq_fcs, fcs/tb_fcs, yhs/bq_yhs, yhs/sntq_yhs, yhs/tb_yhs, issumline"), out.toString());

        runner.step("set startdate 2025-04-01");
        runner.step("set enddate 2025-02-28");
        out = runner.step("query");
        assertTrue(out.contains("[tctsa_taxanalysis] error: 月份选择不符合要求，开始月份不能大于结束月份。"), out.toString());
    }
}
