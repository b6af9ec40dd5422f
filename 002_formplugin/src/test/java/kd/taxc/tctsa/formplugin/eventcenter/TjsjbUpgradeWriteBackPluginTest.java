/*
 * Tests the upgrade that rebuilds tctb_tjsjb rows from audited declarations. Each case opens the
 * upgrade form, picks a tax type, clicks OK and confirms. The helper toggles orgstate on record
 * 305 so that the rebuild passes or fails. The cases check the rebuilt amounts, that a failure
 * rolls back so the old row survives without a done message, and that a fixed-filling row is saved
 * when only an earlier source has data.
 */
package kd.taxc.tctsa.formplugin.eventcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.FormView;
import kd.bos.host.Runner;

class TjsjbUpgradeWriteBackPluginTest {

    @Test
    void rebuildsVatRowsFromAuditedDeclarations() throws Exception {
        List<String> out = upgrade(true);
        assertTrue(out.contains("[tctsa_tjsjb_upgrade] message: 当前数据升级完毕！"), out.toString());

        // Only the rebuilt row remains, so the rows that were there before are removed as part of
        // the rebuild.
        List<DynamicObject> rows = DataStore.get().table("tctb_tjsjb");
        assertEquals(1, rows.size());
        DynamicObject row = rows.get(0);
        assertEquals("500", row.getString("sbbid"));
        // BigDecimal.equals also compares scale, so these checks require exactly two decimal
        // places, not just equal values.
        assertEquals(new BigDecimal("120000.00"), row.getBigDecimal("yssr"));
        assertEquals(new BigDecimal("15600.00"), row.getBigDecimal("ynse"));
        assertEquals(new BigDecimal("800.00"), row.getBigDecimal("jmse"));
        assertEquals(new BigDecimal("15600.00"), row.getBigDecimal("sjsj"));
        assertEquals("2024-02-10", FormView.show(row.getDate("jkdate")));
    }

    @Test
    void failedRuleRollsBackTheDeletedRows() throws Exception {
        List<String> out = upgrade(false);
        // The failed run closes its transaction with rollback, so the deletion of the old rows is
        // undone and the old row is kept.
        assertTrue(out.contains("[tx] closed (rollback)"), out.toString());
        assertTrue(out.contains("[tctsa_tjsjb_upgrade] error: 数据升级失败，请查看日志。"), out.toString());
        assertTrue(out.stream().noneMatch(l -> l.contains("升级完毕")), out.toString());
        // A bare Runner is enough to list the table; the only sbbid left is the one that existed
        // before the failed run.
        assertEquals(List.of("tctb_tjsjb sbbid=499"), new Runner().step("rows tctb_tjsjb sbbid"));
    }

    @Test
    void fixedFillingRowIsSavedWhenOnlyAnEarlierSourceHasData() throws Exception {
        Runner runner = Runner.start("data/writeback.json", "data/writeback-fixedfilling.json");
        runner.step("open tctsa_tjsjb_upgrade");
        // Tax type 6 with the extra fixture, where only an earlier source holds data, still writes
        // a row with businesssource 1 and its ynse.
        runner.step("set taxtypeselect 6");
        runner.step("click btnok");
        runner.step("answer Yes");
        assertEquals(List.of("tctb_tjsjb sbbid=1000, ynse=300.00"), runner.step("rows tctb_tjsjb sbbid,ynse businesssource=1"));
    }

    private static List<String> upgrade(boolean orgFieldSet) throws Exception {
        Runner runner = Runner.start("data/writeback.json");
        // orgstate on record 305 decides the outcome: true gives the rebuilt row, false makes the
        // upgrade fail.
        DataStore.get().findById(305L).set("orgstate", orgFieldSet);
        runner.step("open tctsa_tjsjb_upgrade");
        runner.step("set taxtypeselect 1");
        runner.step("click btnok");
        return runner.step("answer Yes");
    }
}
