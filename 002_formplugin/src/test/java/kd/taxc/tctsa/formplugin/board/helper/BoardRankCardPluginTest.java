/*
 * Drives the board home page through the scripted runner and checks the rank card. An empty period
 * gives the no-data tip on both the card and its 'more' link. A populated period ranks amounts
 * under three groupings and passes the chosen grouping to the 'more' form. The card checked here
 * is the home page's first card, the same view later asked for the forms it has shown.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Runner;
import kd.taxc.tctsa.formplugin.CockpitRunner;

class BoardRankCardPluginTest {

    @Test
    void ranksIndustriesAreasAndSegmentsAndOpensMore() throws Exception {
        // The 2024 quarter has no data in the fixtures, so both the card and its query-more link
        // fall back to tips instead of charts.
        Runner runner = CockpitRunner.open("tctsa_board_home {\"enterType\":\"1\"}", "2024-01-01", "2024-03-31");
        List<String> out = runner.step("card tctsa_board_rank");
        assertTrue(out.contains("[tctsa_board_rank] tip: 在当前的筛选条件下，系统暂无统计数据，请重新选择过滤条件。"), out.toString());
        assertTrue(runner.step("click querymore").contains("[tctsa_board_rank] tip: 暂无数据。"));

        runner.step("back");
        // The end date moves first so that start never exceeds end while the range shifts forward;
        // setting 2026-01-01 first would fall after the old 2024-03-31 end and be refused.
        runner.step("set enddate 2026-06-30");
        runner.step("set startdate 2026-01-01");
        FormView card = runner.current().getCards().get(0);
        assertEquals("58.50", FormView.show(card.getModel().getValue("total")));
        runner.step("goto tctsa_board_rank");
        // Listbox entries 4, 5 and 6 switch the ranking between three groupings; each bar series
        // adds up to the card total, e.g. 20.00 + 38.50 = 58.50 and 3.50 + 55.00 = 58.50.
        out = runner.step("listbox listboxap 4");
        assertTrue(out.contains("[tctsa_board_rank] histogramchartap:   series bar \"金额(万元)\": 信息技术服务业=20.00, 制造业=38.50 [color #40A9FF]"), out.toString());
        out = runner.step("listbox listboxap 5");
        assertTrue(out.contains("[tctsa_board_rank] histogramchartap:   series bar \"金额(万元)\": 华南区=3.50, 华东区=55.00 [color #40A9FF]"), out.toString());
        out = runner.step("listbox listboxap 6");
        assertTrue(out.contains("[tctsa_board_rank] histogramchartap:   series bar \"金额(万元)\": 软件板块=20.00, 制造板块=38.50 [color #40A9FF]"), out.toString());

        runner.step("click querymore");
        FormShowParameter more = card.getShownParameters().get(0);
        assertEquals("tctsa_board_more", more.getFormId());
        assertEquals("业务板块", more.getCaption());
        // The clicked grouping is passed as JSON under clickpagecache, largest segment first; its
        // total 385000 is the 38.50 shown in the chart, which counts in units of ten thousand.
        assertTrue(String.valueOf(more.getCustomParams().get("clickpagecache"))
                .startsWith("[{\"key\":\"511\",\"name\":\"制造板块\",\"pkids\":[1001,1002,1004,1005,1006],\"total\":385000}"));
    }
}
