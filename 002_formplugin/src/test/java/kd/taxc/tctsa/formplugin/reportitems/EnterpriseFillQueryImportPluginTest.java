/*
 * Imports three fill rows and checks that only the valid one is stored. A range that does not fit
 * its fill period, and an item whose sharing plan is disabled, are each logged by row number. The
 * first row is saved as submitted, with its org resolved from a number.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.FormView;
import kd.bos.host.Runner;

class EnterpriseFillQueryImportPluginTest {

    @Test
    void storesTheGoodRowAndLogsTheBadOne() throws Exception {
        Runner runner = Runner.start("data/sharing-plan.json", "data/fill-list.json");
        runner.step("user 1");
        // Row 2's range runs February to April and does not match fill period 2; row 3's GD004 is
        // reported as under a disabled plan.
        List<String> out = runner.step("import tctsa_fixed_filling_query ["
                + "{\"number\":\"GD001\",\"org\":{\"number\":\"HN\"},\"fillperiod\":\"1\",\"skssqq\":\"2025-03-01\",\"skssqz\":\"2025-03-31\",\"amount\":1500.5},"
                + "{\"number\":\"GD002\",\"org\":{\"number\":\"HN\"},\"fillperiod\":\"2\",\"skssqq\":\"2025-02-01\",\"skssqz\":\"2025-04-30\",\"amount\":900},"
                + "{\"number\":\"GD004\",\"org\":{\"number\":\"HN\"},\"fillperiod\":\"1\",\"skssqq\":\"2025-03-01\",\"skssqz\":\"2025-03-31\",\"amount\":10}]");
        assertTrue(out.contains("row 2: 维护的填报所属期起、止与填报周期不符，请重新维护。"), out.toString());
        assertTrue(out.contains("row 3: 固定事项填报分配方案已禁用，请先启用再引入。"), out.toString());

        List<DynamicObject> stored = DataStore.get().table("tctsa_fixed_filling_query");
        // Only GD001 is stored, so the bad rows leave nothing behind.
        assertEquals(1, stored.size());
        DynamicObject row = stored.get(0);
        // The stored row has billstatus B and datasource 0, and its name and tax type come from
        // the item, since the input gave neither.
        assertEquals("华南公司 #100 GD001 工会经费 1500.5 B 0 其他 #600", FormView.show(row.get("org")) + " " + row.getString("number") + " "
                + row.getString("name") + " " + row.getString("amount") + " " + row.getString("billstatus") + " "
                + row.getString("datasource") + " " + FormView.show(row.get("taxtype")));
    }
}
