/*
 * Sends messages built from ITEM to the tctsa_tjsjb_writeback queue through Runner. It then checks
 * the rows left in tctb_tjsjb and tctsa_preferentdetail and what TaxcSjfbBusiness returns. The
 * first test walks one declaration through audit, payment, refund add and delete, an ignored topic
 * and unaudit, in that order, since each step reads what the previous one wrote. The second test
 * checks which messages are denied and how a queue with no subscriber is reported.
 */
package kd.taxc.tctsa.business.mq.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.FormView;
import kd.bos.host.Runner;
import kd.taxc.tctsa.business.sjfb.TaxcSjfbBusiness;
import kd.taxc.tctsa.common.util.DateUtils;

class TjsjbWriteBackConsumerTest {

    private static final String MQ = "mq tctsa_tjsjb_writeback ";
    /**
     * Fields common to every data item; each message appends its own sbbid and billStatus, or its
     * payment fields.
     */
    private static final String ITEM = "\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-01-31\",\"businessSource\":\"0\","
            + "\"declareType\":\"zzsybnsr\",\"org\":100,\"taxType\":\"1\",\"dataType\":\"1\",\"billNo\":\"SB-500\"";

    private Runner runner;

    @BeforeEach
    void load() throws Exception {
        // A fresh Runner for each test reloads data/writeback.json, which is why both tests expect
        // their first message to be msg-1.
        runner = Runner.start("data/writeback.json");
    }

    @Test
    void auditPayRefundAndUnauditWriteBack() {
        assertTrue(runner.step(MQ + "{\"topic\":\"DECLARE\",\"event\":\"AUDIT\",\"data\":[{" + ITEM + ",\"sbbid\":\"500\",\"billStatus\":\"C\"}]}")
                .contains("[mq] msg-1 ack"));
        DynamicObject row = tjsjb("500");
        assertEquals(new BigDecimal("120000.00"), row.getBigDecimal("yssr"));
        assertEquals(new BigDecimal("15600.00"), row.getBigDecimal("ynse"));
        assertEquals(new BigDecimal("800.00"), row.getBigDecimal("jmse"));
        assertEquals(new BigDecimal("0.1300"), row.getBigDecimal("fsl"));
        assertEquals(120L, row.getLong("taxoffice"));
        assertEquals(new BigDecimal("1500.00"), detail().getBigDecimal("discountamount"));
        DynamicObject[] sjfb = TaxcSjfbBusiness.querySjfb(100L, DateUtils.stringToDate("2024-01-01"), DateUtils.stringToDate("2024-01-31"));
        assertEquals(1, sjfb.length);
        assertEquals(new BigDecimal("120000.00"), sjfb[0].getBigDecimal("yssr"));

        runner.step(MQ + "{\"topic\":\"PAY\",\"event\":\"PAY\",\"data\":[{" + ITEM + ",\"startDate\":\"2024-01-01\","
                + "\"endDate\":\"2024-01-31\",\"sbbid\":\"500\",\"billStatus\":\"C\",\"sjje\":15600.00,\"paydate\":\"2024-02-10 09:30:00\"}]}");
        assertEquals(new BigDecimal("15600.00"), tjsjb("500").getBigDecimal("sjsj"));
        assertEquals("2024-02-10 09:30:00", FormView.show(tjsjb("500").getDate("jkdate")));

        runner.step(MQ + "{\"topic\":\"TAX_REFUND\",\"event\":\"NEW\",\"org\":100,\"type\":\"zzsybnsr\",\"skssqq\":\"2024-01-01\","
                + "\"skssqz\":\"2024-01-31\",\"bqsqthzlldtse\":800.456,\"bqsqthclldtse\":200.00}");
        assertEquals(3, detail().getDynamicObjectCollection("entryentity").size());
        // The refund adds a third entry of 800.456 + 200.00 = 1000.456, rounded to 1000.46. The
        // discount total grows from 1500.00 to 2500.46.
        assertEquals(new BigDecimal("1000.46"), detail().getDynamicObjectCollection("entryentity").get(2).getBigDecimal("preferenttax"));
        assertEquals(0, new BigDecimal("2500.46").compareTo(detail().getBigDecimal("discountamount")));
        runner.step(MQ + "{\"topic\":\"TAX_REFUND\",\"event\":\"DELETE\",\"org\":100,\"type\":\"zzsybnsr\",\"skssqq\":\"2024-01-01\",\"skssqz\":\"2024-01-31\"}");
        assertEquals(2, detail().getDynamicObjectCollection("entryentity").size());
        // Deleting the refund removes that entry again and leaves the actual discount at 1500.00.
        assertEquals(0, new BigDecimal("1500.00").compareTo(detail().getBigDecimal("actualdiscount")));

        // An unknown topic is still acknowledged but must leave the row count of tctb_tjsjb
        // unchanged.
        int before = DataStore.get().table("tctb_tjsjb").size();
        assertTrue(runner.step(MQ + "{\"topic\":\"OTHER\",\"event\":\"AUDIT\",\"data\":[{" + ITEM + ",\"sbbid\":\"500\",\"billStatus\":\"A\"}]}")
                .contains("[mq] msg-5 ack"));
        assertEquals(before, DataStore.get().table("tctb_tjsjb").size());

        runner.step(MQ + "{\"topic\":\"DECLARE\",\"event\":\"UNAUDIT\",\"data\":[{" + ITEM + ",\"sbbid\":\"500\",\"billStatus\":\"A\"}]}");
        // Unaudit removes the statistics row for sbbid 500 and every row of tctsa_preferentdetail.
        assertTrue(rows("tctb_tjsjb", "500").isEmpty());
        assertTrue(DataStore.get().table("tctsa_preferentdetail").isEmpty());
    }

    @Test
    void failuresDenyTheMessage() {
        // Without an sbbid, the audit message is denied.
        assertTrue(runner.step(MQ + "{\"topic\":\"DECLARE\",\"event\":\"AUDIT\",\"data\":[{" + ITEM + ",\"billStatus\":\"C\"}]}")
                .contains("[mq] msg-1 deny"));
        // Once the record with id 305 has orgstate false, an otherwise complete audit is denied
        // and no row is written.
        DataStore.get().findById(305L).set("orgstate", false);
        assertTrue(runner.step(MQ + "{\"topic\":\"DECLARE\",\"event\":\"AUDIT\",\"data\":[{" + ITEM + ",\"sbbid\":\"500\",\"billStatus\":\"C\"}]}")
                .contains("[mq] msg-2 deny"));
        assertTrue(rows("tctb_tjsjb", "500").isEmpty());
        // Sending to a queue with no subscribed consumer yields exactly this single line.
        assertEquals(List.of("[mq] no consumer is subscribed to queue tctsa_other in any mq.properties"),
                runner.step("mq tctsa_other {\"topic\":\"DECLARE\",\"event\":\"AUDIT\",\"data\":[]}"));
    }

    private static DynamicObject tjsjb(String sbbid) {
        List<DynamicObject> rows = rows("tctb_tjsjb", sbbid);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static DynamicObject detail() {
        List<DynamicObject> rows = rows("tctsa_preferentdetail", "500");
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /**
     * Filters a DataStore table by the string value of sbbid; tjsjb and detail also assert exactly
     * one match.
     */
    private static List<DynamicObject> rows(String entity, String sbbid) {
        return DataStore.get().table(entity).stream().filter(r -> sbbid.equals(r.getString("sbbid"))).toList();
    }
}
