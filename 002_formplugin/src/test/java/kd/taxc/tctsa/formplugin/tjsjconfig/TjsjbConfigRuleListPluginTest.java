/*
 * Checks the rule list. The tree button panel is hidden, and New on the tree root is refused with
 * no form shown. After a tax node is chosen, New opens the rule editor.
 */
package kd.taxc.tctsa.formplugin.tjsjconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.Runner;

class TjsjbConfigRuleListPluginTest {

    @Test
    void newIsRefusedOnTheRootAndOpensTheEditorOnATaxNode() throws Exception {
        Runner runner = Runner.start("data/tjsjb_rule_config.json");
        runner.step("openlist tctsa_tjsjb_rule_config_list");
        FormView list = runner.current();
        assertEquals(Boolean.FALSE, list.isVisible("flexpanel_treebtn"));

        List<String> out = runner.step("op new");
        assertTrue(out.contains("[tctsa_tjsjb_rule_config_list] error: 请选择某个税种节点后再新增取数配置。"), out.toString());
        // The refusal must open no editor.
        assertTrue(list.getShownViews().isEmpty());

        runner.step("treenode 2");
        out = runner.step("op new");
        assertFalse(out.toString().contains("请选择某个税种节点"), out.toString());
        assertEquals("tctsa_tjsjb_rule_config", list.getShownViews().get(0).getMeta().id);
    }
}
