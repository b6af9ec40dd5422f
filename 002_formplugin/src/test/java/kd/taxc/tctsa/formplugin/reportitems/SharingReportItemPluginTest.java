/*
 * Builds a sharing plan bill step by step. Saving an empty bill and a plan without fixed items are
 * both refused. Orgs and items are then picked through pickers that return ids on close, and the
 * bill is saved, disabled and re-enabled. A switch to an org without the app licence shows a tip,
 * keeps the org and opens no new bill form.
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

class SharingReportItemPluginTest {

    @Test
    void savesAPlanWithOrgsAndItemsAndKeepsTheOrgWhenTheLicenceIsRefused() throws Exception {
        Runner runner = Runner.start("data/sharing-plan.json");
        runner.step("user 1");
        runner.step("org 100");
        runner.step("openbill tctsa_report_item_assign");
        assertTrue(runner.step("op save").contains("[tctsa_report_item_assign] error: 当前数据为空。"));
        runner.step("newrow planentity");
        runner.step("set planname 华南月报");
        runner.step("click label_addorg");
        // Closing the org picker returns orgs 101 and 102 to the new plan row.
        runner.step("close [101,102]");
        // Orgs alone are not enough; a plan needs at least one fixed item before it can be saved.
        assertTrue(runner.step("op save").contains("[tctsa_report_item_assign] error: 方案（华南月报）配置有误，固定填报项为空，请至少选择一条固定填报项。"));
        runner.step("op selectrisk");
        // Closing the item picker returns items 300 and 302.
        runner.step("close [300,302]");
        runner.step("op save");
        runner.step("op disable");
        runner.step("op enable");

        List<DynamicObject> bills = DataStore.get().table("tctsa_report_item_assign");
        assertEquals(1, bills.size());
        DynamicObject plan = bills.get(0).getDynamicObjectCollection("planentity").get(0);
        assertEquals("华南月报", plan.getString("name"));
        // After disable and enable the plan's status reads 1, and orgs and items keep the order
        // they were picked in.
        assertEquals("1", plan.getString("status"));
        assertEquals("[深圳分公司 #101, 广州分公司 #102]", FormView.show(plan.getDynamicObjectCollection("orgentity").stream().map(r -> r.get("orgid")).toList()));
        assertEquals("[工会经费 #300, 员工人数 #302]", FormView.show(plan.getDynamicObjectCollection("riskentity").stream().map(r -> r.get("riskid")).toList()));

        List<String> out = runner.step("set org 200");
        // Org 200 lacks the app licence, so a tip is shown, the org field keeps 100 and no new
        // form for this bill is opened.
        assertTrue(out.contains("[tctsa_report_item_assign] tip: 组织【华北公司】未获得当前应用的许可。"), out.toString());
        assertEquals(100L, ((DynamicObject) runner.current().getModel().getValue("org")).getLong("id"));
        assertTrue(runner.current().getShownParameters().stream().noneMatch(p -> "tctsa_report_item_assign".equals(p.getFormId())));
    }
}
