/*
 * Checks the tax amount pie card for January to June 2025 and the detail form opened by clicking a
 * slice. It also checks that a range with no data keeps all six slices at 0.00.
 */
package kd.taxc.tctsa.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.Runner;

class TaxStatisticsCardPluginTest {

    @Test
    void sumsPermittedOrgsPerTaxAndOpensTheDetailOfASlice() throws Exception {
        Runner runner = HomeCards.home();
        List<String> out = runner.step("card tctsa_taxamount_card");
        assertTrue(out.contains("[tctsa_taxamount_card] piechartap:   series pie \"\": 增值税=15.35 (#3F83F2), 所得税=5.00 (#4FCE9A), "
                + "印花税=0.20 (#FEC035), 附加税=1.48 (#40A9FF), 房产税=6.00 (#26C9C3), 城镇土地使用税=0.80 (#73D13D)"), out.toString());

        out = runner.step("chartclick piechartap 所得税");
        // The detail form receives tax type qysds and the page range widened to the start and end
        // of day.
        assertTrue(out.contains("[tctsa_taxamount_card] show form tctsa_statistics_detail (MainNewTabPage) "
                + "{skssqz=2025-06-30 23:59:59, type=qysds, skssqq=2025-01-01 00:00:00}"), out.toString());

        runner.step("back");
        // The start is set first because 2023-01-01 precedes the current end of 2025-06-30, so the
        // home page accepts it before the end is moved.
        runner.step("set startdate 2023-01-01");
        out = runner.step("set enddate 2023-06-30");
        assertTrue(out.contains("[tctsa_taxamount_card] piechartap:   series pie \"\": 增值税=0.00 (#3F83F2), 所得税=0.00 (#4FCE9A), "
                + "印花税=0.00 (#FEC035), 附加税=0.00 (#40A9FF), 房产税=0.00 (#26C9C3), 城镇土地使用税=0.00 (#73D13D)"), out.toString());
    }
}
