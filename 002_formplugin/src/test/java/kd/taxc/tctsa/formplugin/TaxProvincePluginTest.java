/*
 * Opens the province map card for the first half of 2025. It then checks the total label, the
 * chart data held by the custom control, and the detail form opened by clicking a province.
 */
package kd.taxc.tctsa.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.host.FormView;
import kd.bos.host.Runner;

class TaxProvincePluginTest {

    @Test
    void sumsTaxPerProvinceOfRegisteredAddressAndOpensAProvincesRows() throws Exception {
        Runner runner = HomeCards.home();
        List<String> out = runner.step("card tctsa_province_map");
        // The total 128.83 is the sum of the two provinces with amounts: 119.63 + 9.20.
        assertTrue(out.contains("[tctsa_province_map] labelap2: text = 128.83"), out.toString());
        Map<?, ?> data = (Map<?, ?>) ((CustomControl) runner.current().getControl("customcontrolap")).getData();
        List<?> rows = (List<?>) data.get("data");
        assertEquals(35, rows.size());
        assertEquals("[{name=广东, itemStyle={normal={areaColor=#003A8C}}, value=119.63}, {name=北京, itemStyle={normal={areaColor=#91D5FF}}, value=9.20}]",
                FormView.show(rows.subList(0, 2)));
        List<?> top = (List<?>) data.get("topData");
        assertEquals(5, top.size());
        // topData holds five entries whose last two run in ascending order, Beijing before
        // Guangdong, while data lists Guangdong first.
        assertEquals("[{name=北京, value=9.20}, {name=广东, value=119.63}]", FormView.show(top.subList(3, 5)));

        out = runner.step("event customcontrolap detail {\"name\":\"广东\"}");
        assertTrue(out.contains("[tctsa_province_map] show form tctsa_statistics_detail (MainNewTabPage) {ids=[501, 502, 505, 507, 508]}"), out.toString());
        // Clicking a province that has no rows opens nothing and produces no output.
        assertTrue(runner.step("event customcontrolap detail {\"name\":\"上海\"}").isEmpty());
    }
}
