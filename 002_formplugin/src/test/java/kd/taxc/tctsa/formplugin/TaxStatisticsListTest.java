/*
 * Opens the statistics list without a date range, checks computed cells of chosen rows, then
 * filters by tax type.
 */
package kd.taxc.tctsa.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.Runner;

class TaxStatisticsListTest {

    @Test
    void showsComputedCellsAndFiltersByTaxType() throws Exception {
        Runner runner = HomeCards.load();
        List<String> out = runner.step("openlist tctsa_statistics_list");
        // The percentage column matches 123456.78 / 1000000.00 = 12.35%. A zero base shows 0% and
        // the yhs row shows ——.
        assertEquals("0  | 101 | zzsybnsr | 123456.78 | 1000000.00 | 12.35% | 2025 | 1月 | 广东省 | 增值税", out.get(3));
        assertEquals("2  | 102 | zzsxgmnsr | 30000.00 | 0.00 | 0% | 2025 | 2月 | 北京市 | 增值税", out.get(5));
        assertEquals("3  | 102 | yhs | 2000.00 | 100000.00 | —— | 2025 | 3月 | 北京市 | 印花税", out.get(6));
        assertEquals("8  | 101 | zzsybnsr | 99999.00 | 500000.00 | 20.00% | 2024 | 12月 | 广东省 | 增值税", out.get(11));

        // One filter value can stand for several types: zzs expands to both zzs types, and qysdsjb
        // also brings in qysdsnb, all joined with or.
        assertEquals("[tctsa_statistics_list] list tctb_tjsjb: 4 rows where type = 'zzsybnsr' or (type = 'zzsxgmnsr')",
                runner.step("filter type zzs").get(1));
        out = runner.step("filter type qysdsjb,yhs");
        assertEquals("[tctsa_statistics_list] list tctb_tjsjb: 2 rows where type = 'qysdsjb' or (type = 'qysdsnb') or (type = 'yhs')", out.get(1));
        assertEquals("1  | 102 | yhs | 2000.00 | 100000.00 | —— | 2025 | 3月 | 北京市 | 印花税", out.get(4));
        assertEquals("[tctsa_statistics_list] list tctb_tjsjb: 0 rows where type = 'xfs'", runner.step("filter type xfs").get(1));
    }
}
