/*
 * Runs the credit rating report. A query without a year is refused. A year query lists ratings
 * with per-level subtotal rows and a pie of org counts. The downgrade filter regroups orgs by how
 * many levels they dropped, and a single org turns the chart into a line over years.
 */
package kd.taxc.tctsa.formplugin.creditquery;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.Runner;

class CreditQueryRptPluginTest {

    @Test
    void ratingsCountsDowngradesAndCharts() throws Exception {
        Runner runner = Runner.start("data/creditquery.json");
        runner.step("user 1");
        runner.step("open tctsa_credit_query");
        assertTrue(runner.step("query").contains("[tctsa_credit_query] tip: 查询年度不能为空"));

        runner.step("set yearfield 2024-01-01");
        List<String> out = runner.step("query");
        // Subtotal rows carry the level and its org count in the second column, and the pie
        // repeats those counts, B=2 and M=1.
        assertTrue(out.containsAll(List.of("row 1: B | 华南公司 | 2024 | 86 | ", "row 2: B | 2 |  |  | ", "row 4: M | 1 |  |  | ",
                "[tctsa_credit_query] piechartap:   series pie \"组织数\": B=2 (#40A9FF), M=1 (#73D13D)")), out.toString());

        // With the downgrade filter on, each row gains a leading drop column; row 3 falls from A
        // in 2023 to M in 2024, two levels.
        runner.step("set demoterange 1");
        runner.step("set demotequery true");
        out = runner.step("query");
        assertTrue(out.containsAll(List.of("row 3: 降2级 | M | 华北公司 | 2024 | 72 | 2023 | A | 90", "row 2: 降1级 | 2 |  |  |  |  |  | ",
                "[tctsa_credit_query] piechartap:   series pie \"组织数\": 降1级=2 (#40A9FF), 降2级=1 (#73D13D)")), out.toString());

        runner.step("set orgs 101");
        // A single org switches to a trend of that org's ratings by year, where the line plots A
        // as 4 and B as 3.
        out = runner.step("query");
        assertTrue(out.containsAll(List.of("row 0: B | 华东公司 | 2024 | 85 | ", "row 1: A | 华东公司 | 2023 | 95 | ",
                "[tctsa_credit_query] pointlinechartap:   series line \"信用级别\": A=4 (#40A9FF), B=3 (#40A9FF) [color #666666]")), out.toString());
    }
}
