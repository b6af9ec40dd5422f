/*
 * Checks the tax rate detail report for VAT of the orgs under org 100 in the first quarter of
 * 2025. Rows are grouped by org with subtotals, last year's figures and the rate change, and the
 * test also covers the declaration link and the cross-year refusal.
 */
package kd.taxc.tctsa.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.Runner;

class TaxrateDetailQueryRptPluginTest {

    @Test
    void groupsVatOfChildOrgsByOrgWithLastYearAndOpensTheDeclaration() throws Exception {
        Runner runner = Runner.start("data/tjsjb.json");
        for (String step : new String[]{"user 1", "org 101", "open tctsa_taxrate_detail", "set orgs 100", "set taxtype 1",
                "set startdate 2025-01-01", "set enddate 2025-03-31"}) {
            runner.step(step);
        }
        List<String> out = runner.step("set dimension 1");
        out = runner.step("table");
        assertTrue(out.contains("hidden: taxsavingscol, lasttaxsavingscol, sbbid"), out.toString());
        // 13000.00 / 100000.00 = 13.00% this year and 10800.00 / 90000.00 = 12.00% last year, so
        // the change is (13.00 - 12.00) / 12.00 = 8.33%.
        assertTrue(out.contains("row 0: 华南公司 | 1 | 2025年01月01日-2025年01月31日 | 13000.00 | 100000.00 | 13.00% | 10800.00 | 90000.00 | 12.00% | 8.33% | 制造业 | 深圳片区 | zzsybnsr | SB-HN-2501"), out.toString());
        // February has no last-year figures, so those columns stay empty.
        assertTrue(out.contains("row 1: 华南公司 | 1 | 2025年02月01日-2025年02月28日 | 10400.00 | 80000.00 | 13.00% |  |  |  |  | 制造业 | 深圳片区 | zzsybnsr | SB-HN-2502"), out.toString());
        assertTrue(out.contains("row 2: 华南公司 |  |  | 23400.00 | 180000.00 | 13.00% | 10800.00 | 90000.00 | 12.00% | 8.33% |  |  |  | "), out.toString());
        assertTrue(out.contains("row 4: 华北公司 |  |  | 1500.00 | 50000.00 | 3.00% | 1200.00 | 40000.00 | 3.00% | 0.00% |  |  |  | "), out.toString());
        // The total change is worked from the rounded rates: (10.83 - 9.23) / 9.23 = 17.33%.
        assertTrue(out.contains("row 5: 合计 |  |  | 24900.00 | 230000.00 | 10.83% | 12000.00 | 130000.00 | 9.23% | 17.33% |  |  |  | "), out.toString());

        String shown = String.join("\n", runner.step("link sbbnocol 0"));
        assertTrue(shown.contains("show form tcvat_declare_zzsybnsr_view") && shown.contains("\"templateId\":7001"), shown);

        runner.step("set enddate 2026-03-31");
        out = runner.step("query");
        // An end date in the following year is refused.
        assertTrue(out.contains("[tctsa_taxrate_detail] error: 不支持跨年度查询，请重新选择查询范围。"), out.toString());
    }
}
