/*
 * Checks the single-org tax statistics card over January to June 2026. It covers the total, each
 * tax's amount and share, the drill-down into details, and switching orgs.
 */
package kd.taxc.tctsa.formplugin.singleorg;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.Runner;
import kd.taxc.tctsa.formplugin.CockpitRunner;

class SingleOrgTaxStatisticsPluginTest {

    @Test
    void perTaxAmountsSharesAndDetailForTaxpayerGroupAndMissingOrg() throws Exception {
        Runner runner = CockpitRunner.open("tctsa_single_analysis", "2026-01-01", "2026-06-30");
        List<String> out = runner.step("card tctsa_single_taxstatistics");
        assertTrue(out.contains("[tctsa_single_taxstatistics] labelap2: text = 35.00"), out.toString());
        // nsratio is this tax's share of the total: 20.00 / 35.00 = 57.14%.
        assertTrue(out.toString().contains("{taxname=增值税, jmratio=25.00%, nsze=20.00, jmse=1.00, nsratio=57.14%"), out.toString());
        out = runner.step("event customcontrolap detail {\"taxtype\":\"3\"}");
        // Clicking a tax opens the statistics detail in a new tab, limited to that tax type's
        // record ids.
        assertTrue(out.contains("[tctsa_single_taxstatistics] show form tctsa_statistics_detail (MainNewTabPage) {ids=[1006]}"), out.toString());

        runner.step("back");
        out = runner.step("set org 100");
        assertTrue(out.contains("[tctsa_single_taxstatistics] labelap2: text = 58.50"), out.toString());
        out = runner.step("set org 104");
        // An org with no tax information gives an error naming it instead of figures.
        assertTrue(out.contains("[tctsa_single_taxstatistics] error: 请在基础资料-税务组织管理-税务信息维护税务组织【未维护税务信息】信息"), out.toString());
    }
}
