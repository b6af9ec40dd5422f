/*
 * Tests the upgrade that rebuilds preferential-detail bills. Tax type 1 creates the bill from a
 * declaration; a later run with tax type 7 appends a refund entry to that same bill and raises its
 * actual discount. A second case shows that when record 305's orgstate is false the run reports an
 * error and no completion message.
 */
package kd.taxc.tctsa.formplugin.eventcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.host.Runner;

class TyhmxUpgradeWriteBackPluginTest {

    @Test
    void rebuildsPreferentialDetailThenAddsRefunds() throws Exception {
        Runner runner = Runner.start("data/writeback.json");
        runner.step("open tctsa_tyhmx_upgrade");
        runner.step("set taxtypeselect 1");
        runner.step("click btnok");
        assertTrue(runner.step("answer Yes").contains("[tctsa_tyhmx_upgrade] message: 当前数据升级完毕！"));
        List<DynamicObject> rows = DataStore.get().table("tctsa_preferentdetail");
        assertEquals(1, rows.size());
        assertEquals("SB-500", rows.get(0).getString("billno"));
        // The rebuilt bill takes its billno from the declaration and a 1500.00 discount amount.
        assertEquals(new BigDecimal("1500.00"), rows.get(0).getBigDecimal("discountamount"));

        // The second run reuses the open form, and the same bill object is read afterwards, so its
        // entries include the appended refund.
        runner.step("set taxtypeselect 7");
        runner.step("click btnok");
        runner.step("answer Yes");
        DynamicObjectCollection entries = rows.get(0).getDynamicObjectCollection("entryentity");
        // After the refund run the bill has three entries, the refund last, with statisticprotid
        // 612.
        assertEquals(3, entries.size());
        assertEquals(612L, entries.get(2).getLong("statisticprotid"));
        assertEquals(new BigDecimal("1000.46"), entries.get(2).getBigDecimal("preferenttax"));
        // compareTo ignores scale, so the check holds whatever decimals are stored; 2500.46 is the
        // 1500.00 discount plus the 1000.46 refund.
        assertEquals(0, new BigDecimal("2500.46").compareTo(rows.get(0).getBigDecimal("actualdiscount")));
    }

    @Test
    void aFailedUpgradeIsNotReportedAsDone() throws Exception {
        Runner runner = Runner.start("data/writeback.json");
        DataStore.get().findById(305L).set("orgstate", false);
        runner.step("open tctsa_tyhmx_upgrade");
        runner.step("set taxtypeselect 1");
        runner.step("click btnok");
        List<String> out = runner.step("answer Yes");
        assertTrue(out.contains("[tctsa_tyhmx_upgrade] error: 数据升级失败，请查看日志。"), out.toString());
        assertTrue(out.stream().noneMatch(l -> l.contains("升级完毕")), out.toString());
    }
}
