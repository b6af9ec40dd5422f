/*
 * Opens the declaration progress card on the home page for January to June 2025 as user 1 and
 * checks the stacked bar chart. The chart has one category for each tax and one colored series for
 * each status. Each series holds the count of declarations, with "-" where a tax has none in that
 * status.
 */
package kd.taxc.tctsa.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.Runner;

class TaxDeclareProgressCardPluginTest {

    @Test
    void countsDeclarationsOfPermittedOrgsByTaxAndStatus() throws Exception {
        Runner runner = HomeCards.home();
        List<String> out = runner.step("card tctsa_declareprogress_card");
        String bar = "[tctsa_declareprogress_card] barchartap:   ";
        assertTrue(out.contains(bar + "y axis category \"\" [印花税, 增值税, 企业所得税]"), out.toString());
        assertTrue(out.contains(bar + "series bar \"未申报\": 印花税=-, 增值税=-, 企业所得税=1 [stack stack] [color #FEC035]"), out.toString());
        assertTrue(out.contains(bar + "series bar \"申报中\": 印花税=-, 增值税=1, 企业所得税=- [stack stack] [color #1E90FF]"), out.toString());
        assertTrue(out.contains(bar + "series bar \"申报成功\": 印花税=-, 增值税=2, 企业所得税=- [stack stack] [color #4FCE9A]"), out.toString());
        assertTrue(out.contains(bar + "series bar \"未编制\": 印花税=1, 增值税=-, 企业所得税=- [stack stack] [color #26C9C3]"), out.toString());
        assertTrue(out.contains(bar + "series bar \"申报失败\": 印花税=1, 增值税=-, 企业所得税=- [stack stack] [color #73D13D]"), out.toString());
    }
}
