/*
 * Checks the tax statistics detail report. Rows are grouped with a subtotal per group and a grand
 * total, and the declaration link, regrouping by dimension and opening with ids to query at once
 * are all exercised. The last test checks that a dimension change stays with the page where it was
 * made. Each test gets a fresh runner on the statistics fixture as user 1.
 */
package kd.taxc.tctsa.formplugin.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.host.Runner;

class TaxStatisticsRptPluginTest {

    private Runner runner;

    @BeforeEach
    void load() throws Exception {
        runner = Runner.start("data/statistics.json");
        runner.step("user 1");
    }

    @Test
    void groupsWithSubtotalsAndTotalAndOpensTheDeclaration() {
        runner.step("open tctsa_statistics_detail");
        runner.step("set startdate 2025-01-01");
        runner.step("set enddate 2025-12-31");
        List<String> out = runner.step("query");
        assertTrue(out.contains("row 2: 华南公司 |  |  |  |  | 250000.00 | 5500.00 | 6500.00 | 1000.00 |  |  |  |  | "), out.toString());
        assertTrue(out.contains("row 5: 华东公司 |  |  |  |  | 400000.00 | 20500.00 | 20500.00 | 500.00 |  |  |  |  | "), out.toString());
        // The total adds the subtotal rows column by column: 250000.00 + 400000.00 = 650000.00,
        // 5500.00 + 20500.00 = 26000.00, 6500.00 + 20500.00 = 27000.00, and 1000.00 + 500.00 =
        // 1500.00.
        assertTrue(out.contains("row 6: 合计 |  |  |  |  | 650000.00 | 26000.00 | 27000.00 | 1500.00 |  |  |  |  | "), out.toString());

        // Row 0 has no link target, so it gives the "jump not yet supported" error instead of
        // opening a form.
        assertTrue(runner.step("link sbbno 0").contains("[tctsa_statistics_detail] error: 暂时不支持此超链接跳转"));
        runner.step("link sbbno 3");
        FormShowParameter shown = last(runner.current().getShownParameters());
        assertEquals("tcvat_declare_zzsybnsr_view", shown.getFormId());
        // The declaration view gets the row's org id, the deadline type and a request JSON that
        // carries the template id.
        Map<String, Object> params = shown.getCustomParams();
        assertEquals("101", params.get("orgid"));
        assertEquals("aysb", params.get("deadLine"));
        assertTrue(params.get("declareRequestData").toString().contains("\"templateId\":7001"));

        runner.step("set dimension 2");
        // Dimension 2 regroups the same data by tax, here corporate income tax.
        assertTrue(runner.step("table").contains("row 2: 企业所得税 |  |  |  |  | 500000.00 | 11500.00 | 12500.00 | 1500.00 |  |  |  |  | "));
    }

    @Test
    void drillDownByIdsSearchesAtOnce() {
        // Passing ids and a tax period as open parameters runs the query straight away, with no
        // query step.
        List<String> out = runner.step("open tctsa_statistics_detail {\"ids\": [1001, 1005], \"skssqq\": \"2024-01-01\", \"skssqz\": \"2025-12-31\"}");
        assertTrue(out.contains("[tctsa_statistics_detail] query gave 4 rows"), out.toString());
        out = runner.step("table");
        assertTrue(out.contains("row 3: 合计 |  |  |  |  | 190000.00 | 24700.00 | 24700.00 | 0.00 |  |  |  |  | "), out.toString());
    }

    @Test
    void dimensionChangeStaysWithItsOwnPage() {
        runner.step("open tctsa_statistics_detail");
        runner.step("set startdate");
        runner.step("set dimension 2");
        runner.step("open tctsa_statistics_detail");
        String out = String.join("\n", runner.step("query"));
        // The second page opens after the first page changed its dimension, and it must still
        // query normally and show no dimension-change state.
        assertTrue(out.contains("query gave") && !out.contains("isChangeDimension"), out);
    }

    private static <T> T last(List<T> list) {
        // An empty list makes get(-1) throw IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }
}
