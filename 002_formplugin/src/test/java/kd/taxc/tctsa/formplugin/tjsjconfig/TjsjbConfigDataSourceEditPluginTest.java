/*
 * Checks the data-source editor opened from a rule's field row. A table and field are picked, a
 * filter is added, the formula is built with buttons, and submit returns the formula, the recheck
 * flag and the source JSON to the rule row. The editor has one entry row per data source, and a
 * click in its second operation column adds that row's source to the formula. Each test starts
 * from a new rule with one field row whose editor is already open, as the setup leaves it.
 */
package kd.taxc.tctsa.formplugin.tjsjconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.FormView;
import kd.bos.host.Runner;

class TjsjbConfigDataSourceEditPluginTest {

    private Runner runner;
    /**
     * The rule form, kept so the tests can read what submit writes back to its row 0.
     */
    private FormView rule;

    /** A rule with one field row whose data-source editor is open. */
    @BeforeEach
    void openEditor() throws Exception {
        runner = Runner.start("data/tjsjb_rule_config.json");
        runner.step("openbill tctsa_tjsjb_rule_config");
        rule = runner.current();
        runner.step("newrow entryentity");
        runner.step("cellclick operationcolumnap 0");
        runner.step("goto tctsa_tjsjb_datas_config");
    }

    /**
     * Picks table 61 and field 611 for editor row 0 in the table picker, then goes back to the
     * editor.
     */
    private void pickSource() {
        runner.step("cellclick operationcolumnap 0");
        runner.step("goto tpo_table_show");
        runner.step("set tableid 61");
        runner.step("set fieldid 611");
        runner.step("click btnok");
        runner.step("back");
    }

    @Test
    void buildsTheFormulaAndReturnsItWithTheSources() {
        runner.step("set recheck true");
        pickSource();
        FormView editor = runner.current();
        // The source row shows the picked table and field names joined by a dot.
        assertEquals("增值税申报信息.应纳税额", editor.getModel().getValue("datasourcetext", 0));
        runner.step("filterrow filtergridap billstatus = C");
        runner.step("cellclick operationcolumnap1 0");
        // Each button appends its sign in click order: multiply, left parenthesis, plus, right
        // parenthesis.
        for (String button : new String[]{"multiple", "leftparentheses", "plus", "rightparentheses"}) {
            runner.step("click " + button);
        }
        runner.step("click btn_submit");

        // The source appears as its text, then "|" and its filter, followed by the signs "*(+)".
        assertEquals("增值税申报信息.应纳税额|billstatus = 'C'*(+)", rule.getModel().getValue("datasourcetext", 0));
        // The ticked recheck comes back as "1".
        assertEquals("1", rule.getModel().getValue("recheck", 0));
        Map<?, ?> tag = JSON.parseObject((String) rule.getModel().getValue("datasourcejson_tag", 0));
        // The sources are a JSON array stored as a string under the key "datasoucejson" inside the
        // returned tag JSON.
        Map<?, ?> source = JSON.parseArray((String) tag.get("datasoucejson")).getJSONObject(0);
        assertEquals("61", source.get("tableid"));
        assertEquals("611", source.get("fieldid"));
        assertEquals("billstatus = 'C'", source.get("filtertextd"));
        assertTrue(source.get("filterjsond").toString().contains("\"fieldName\":\"billstatus\""));

        runner.step("cellclick operationcolumnap 0");
        runner.step("goto tctsa_tjsjb_datas_config");
        FormView again = runner.current();
        // Reopening restores the stored source row and the formula into the editor.
        assertEquals("611", again.getModel().getValue("fieldid", 0));
        assertEquals("增值税申报信息.应纳税额|billstatus = 'C'*(+)", again.getModel().getValue("largetextfield"));
    }

    @Test
    void submitKeepsTheSelectedRowsFilterOnThatRow() {
        runner.step("set recheck true");
        pickSource();
        runner.step("cellclick operationcolumnap1 0");
        // Row 0 is added to the formula before the new row exists, so the filter entered next
        // belongs to row 1 alone.
        runner.step("newrow entryentity");
        for (String step : new String[]{"cellclick operationcolumnap 1", "goto tpo_table_show", "set tableid 61",
                "set fieldid 611", "click btnok", "back", "filterrow filtergridap billstatus = C", "click btn_submit"}) {
            runner.step(step);
        }
        Map<?, ?> tag = JSON.parseObject((String) rule.getModel().getValue("datasourcejson_tag", 0));
        List<?> sources = JSON.parseArray((String) tag.get("datasoucejson"));
        // Row 0 was never filtered and keeps an empty filter text, so a filter lands only on the
        // row it was entered for.
        assertEquals("", ((Map<?, ?>) sources.get(0)).get("filtertextd"));
        assertEquals("billstatus = 'C'", ((Map<?, ?>) sources.get(1)).get("filtertextd"));
    }

    @Test
    void refusesAnEmptyFormulaAndDeletingTheLastSource() {
        FormView editor = runner.current();
        // Deleting the only source row is refused because a rule needs at least one source, and
        // the row stays.
        List<String> out = runner.step("delrow entryentity 0");
        assertTrue(out.contains("[tctsa_tjsjb_datas_config] tip: 规则至少需要一条数据源"), out.toString());
        assertEquals(1, editor.getModel().getEntryRowCount("entryentity"));

        runner.step("set recheck true");
        out = runner.step("click btn_submit");
        // Submitting with an empty formula is refused, and the editor stays open.
        assertTrue(out.contains("[tctsa_tjsjb_datas_config] tip: 复合运算公式不能为空，请将对应的数据源添加到公式中去。"), out.toString());
        assertFalse(editor.isClosed());

        out = runner.step("newrow entryentity");
        // A new row is refused while the existing row has no source picked yet.
        assertTrue(out.contains("[tctsa_tjsjb_datas_config] tip: 请先添加已维护的数据源"), out.toString());
        assertEquals(1, editor.getModel().getEntryRowCount("entryentity"));
    }
}
