/*
 * Checks the province map card of the group cockpit: the headline total, the per-province values
 * handed to the custom map control, a drill-down from one province to the statistics detail list,
 * and the drop to zero for an empty range.
 */
package kd.taxc.tctsa.formplugin.cockpit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.host.FormView;
import kd.bos.host.Runner;
import kd.taxc.tctsa.formplugin.CockpitRunner;

class CockpitProvincePluginTest {

    @Test
    void provinceTotalsAndDrillDown() throws Exception {
        Runner runner = CockpitRunner.open("tctsa_group_cockpit", "2026-01-01", "2026-06-30");
        List<String> out = runner.step("card tctsa_cockpit_province");
        assertTrue(out.contains("[tctsa_cockpit_province] labelap2: text = 58.50"), out.toString());
        FormView map = runner.current();
        // The map control's data is an untyped map, so the casts are unchecked; topData holds
        // name/value string pairs and pagedata holds style entries.
        Map<String, Object> data = (Map<String, Object>) ((CustomControl) map.getControl("customcontrolap")).getData();
        List<Map<String, String>> top = (List<Map<String, String>>) data.get("topData");
        // Entries 3 and 4 carry 3.50 and 55.00, which together make the 58.50 shown in the label.
        assertEquals("广东", top.get(3).get("name"));
        assertEquals("3.50", top.get(3).get("value"));
        assertEquals("上海", top.get(4).get("name"));
        assertEquals("55.00", top.get(4).get("value"));
        assertTrue(((Map<String, String>) data.get("pagedata")).containsKey("cockpitmapBoxStyle"));

        // The detail event carries the province name as JSON, and the opened detail form receives
        // the ids of that province's records.
        out = runner.step("event customcontrolap detail {\"name\":\"广东\"}");
        assertTrue(out.contains("[tctsa_cockpit_province] show form tctsa_statistics_detail (MainNewTabPage) {ids=[1002, 1005]}"), out.toString());

        runner.step("back");
        // Start moves back before end so that the range stays ordered at every step.
        runner.step("set startdate 2024-01-01");
        out = runner.step("set enddate 2024-03-31");
        assertTrue(out.contains("[tctsa_cockpit_province] labelap2: text = 0.00"), out.toString());
    }
}
