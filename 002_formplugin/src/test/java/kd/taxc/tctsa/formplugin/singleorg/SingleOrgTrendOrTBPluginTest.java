/*
 * Checks the trend and year-on-year cards of the single-org cockpit over January to June 2026. It
 * also covers the details modal opened from the trend card and the drill-down from a year-on-year
 * bar. The bar styles are read through the private options of each series.
 */
package kd.taxc.tctsa.formplugin.singleorg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.Series;
import kd.bos.host.FormView;
import kd.bos.host.Runner;
import kd.taxc.tctsa.formplugin.CockpitRunner;

class SingleOrgTrendOrTBPluginTest {

    @Test
    void cardsForOneOrgAndTheirDetailsModal() throws Exception {
        Runner runner = CockpitRunner.open("tctsa_single_analysis", "2026-01-01", "2026-06-30");
        List<String> out = runner.step("card tctsa_single_trend");
        // Months with no data plot 0.00. 12.00 + 8.00 + 15.00 = 35.00, the same total the
        // statistics card shows for this range.
        assertTrue(out.contains("[tctsa_single_trend] pointlinechartap:   series line \"纳税总额\": 2026-01=12.00, 2026-02=8.00, "
                + "2026-03=0.00, 2026-04=0.00, 2026-05=0.00, 2026-06=15.00 [color #9EB8FF]"), out.toString());
        runner.step("click querydetails");
        FormView modal = runner.current().getShownViews().get(0);
        // The modal receives the cockpit's single org as a one-element org list and shows its
        // close panel.
        assertEquals("[101]", String.valueOf(modal.getFormShowParameter().getCustomParams().get("orgList")));
        assertEquals(Boolean.TRUE, modal.isVisible("closeflex"));

        runner.step("back");
        out = runner.step("card tctsa_single_tongbi");
        assertTrue(out.contains("[tctsa_single_tongbi] histogramchartap:   series line \"同比增长(%)\": 1月份=20.0000, 2月份=0, "
                + "3月份=0, 4月份=0, 5月份=0, 6月份=0 [color #F57582]"), out.toString());
        List<Series> bars = ((HistogramChart) runner.current().getControl("histogramchartap")).getSeries();
        // The current-year and last-year bar series must carry different item styles.
        assertNotEquals(options(bars.get(0)).get("itemStyle"), options(bars.get(1)).get("itemStyle"));
        // Clicking January's last-year bar opens the detail for that year's record.
        out = runner.step("chartclick histogramchartap 1月份 2025年");
        assertTrue(out.contains("[tctsa_single_tongbi] show form tctsa_statistics_detail (MainNewTabPage) {ids=[901]}"), out.toString());
    }

    /** A series' client options, as the platform keeps them */
    private static Map<String, Object> options(Series series) throws Exception {
        // getValues is looked up as a declared method and made accessible before it is invoked,
        // whatever its access. The result is cast to a map without a check.
        Method getValues = Series.class.getDeclaredMethod("getValues");
        getValues.setAccessible(true);
        return (Map<String, Object>) getValues.invoke(series);
    }
}
