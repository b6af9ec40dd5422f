/*
 * Checks the rule editor of the statistics data configuration. It covers tax items filled from the
 * chosen item, the data-source editor's return written to the field row and passed back on
 * reopening, saving, and the validity-date checks. The helper fills a new rule with fixed keys and
 * only the number and dates varying, so its rules compete for the same periods as the stored R002.
 * Each test loads a fresh fixture.
 */
package kd.taxc.tctsa.formplugin.tjsjconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.field.ComboEdit;
import kd.bos.host.FormView;
import kd.bos.host.Runner;

class TjsjbConfigRuleEditPluginTest {

    private Runner runner;

    @BeforeEach
    void start() throws Exception {
        runner = Runner.start("data/tjsjb_rule_config.json");
    }

    /** A property-tax rule valid through 2024 (the stored R002 covers 2023 with the same keys). */
    private FormView rule(String number, String from, String to) {
        runner.step("openbill tctsa_tjsjb_rule_config");
        for (String step : new String[]{"number " + number, "group 2", "businesssource 0", "type 41", "fcstaxitems 51",
                "effectdate " + from, "invaliddate " + to}) {
            runner.step("set " + step);
        }
        return runner.current();
    }

    @Test
    void fillsTaxItemsTakesTheEditorsReturnAndSaves() throws Exception {
        FormView rule = rule("R003", "2024-01-01", "2024-12-31");
        assertEquals("FCS01", rule.getModel().getValue("taxitemsname"));
        // Tax item 51 sets the item name and fills the combo with two items.
        assertEquals(2, ((ComboEdit) rule.getControl("taxitemsname")).getComboItems().size());
        runner.step("newrow entryentity");
        runner.step("newrow entryentity");

        // The operation column on row 1 opens the data-source editor for that row.
        runner.step("cellclick operationcolumnap 1");
        assertEquals("tctsa_tjsjb_datas_config", rule.getShownViews().get(0).getMeta().id);
        // Closing with a return map writes datasourcetext and recheck to row 1, and writes
        // datasourcejson into datasourcejson_tag.
        runner.step("close {\"datasourcetext\":\"A|\",\"datasourcejson\":\"{}\",\"recheck\":\"0\"}");
        assertEquals("A|", rule.getModel().getValue("datasourcetext", 1));
        assertEquals("{}", rule.getModel().getValue("datasourcejson_tag", 1));
        assertEquals("0", rule.getModel().getValue("recheck", 1));

        runner.step("cellclick operationcolumnap 1");
        // Reopening passes the row's values back as the editor's parameters, with
        // datasourcejson_tag sent under the name datasourcejson.
        assertEquals(Map.of("recheck", "0", "datasourcetext", "A|", "datasourcejson", "{}"),
                rule.getShownParameters().get(1).getCustomParams());

        List<String> out = runner.step("op save");
        assertTrue(out.contains("result: success [" + rule.getModel().getDataEntity().getPkValue() + "]"), out.toString());
    }

    @Test
    void refusesExpiryBeforeEffectAndOverlaps() throws Exception {
        // R003 for 2024 is saved first, so the cases below meet two stored periods: 2023 in R002
        // and 2024 in R003.
        rule("R003", "2024-01-01", "2024-12-31");
        runner.step("op save");

        rule("R004", "2024-12-31", "2024-01-01");
        assertTrue(runner.step("op save").contains("[tctsa_tjsjb_rule_config] error: 失效日期不能早于生效日期"));

        String overlap = "[tctsa_tjsjb_rule_config] error: 该条数据有效期与现有数据存在重合时间。";
        // Each of these ranges must be refused: one runs across the end of 2024, one runs from
        // 2023 into 2024-01-01, one lies inside 2024, and one spans both stored years.
        for (String[] dates : new String[][]{{"2024-06-01", "2025-05-31"}, {"2023-06-01", "2024-01-01"},
                {"2024-03-01", "2024-04-30"}, {"2022-01-01", "2025-12-31"}}) {
            runner.step("set effectdate " + dates[0]);
            runner.step("set invaliddate " + dates[1]);
            assertTrue(runner.step("op save").contains(overlap), String.join("..", dates));
        }
        // 2025 meets neither stored period, so it saves.
        runner.step("set effectdate 2025-01-01");
        runner.step("set invaliddate 2025-12-31");
        assertTrue(runner.step("op save").toString().contains("saved #"));
    }

    @Test
    void aBlankExpiryIsOpenEndedInTheOverlapCheck() throws Exception {
        String overlap = "[tctsa_tjsjb_rule_config] error: 该条数据有效期与现有数据存在重合时间。";
        // With no expiry the rule runs from 2022 onward, which meets R002's 2023.
        rule("R003", "2022-01-01", "");
        assertTrue(runner.step("op save").contains(overlap));
        // Starting in 2025 with no expiry meets nothing stored, so it saves.
        runner.step("set effectdate 2025-01-01");
        assertTrue(runner.step("op save").toString().contains("saved #"));

        rule("R004", "2026-01-01", "2026-12-31");
        // 2026 falls inside the open-ended R003 saved just before, so it is refused.
        assertTrue(runner.step("op save").contains(overlap));
    }
}
