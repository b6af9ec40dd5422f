/*
 * Before imported rows are saved, loads three lookups once: the numbers of organisations the user
 * may access, report-item assignments grouped by item and organisation number, and report items
 * grouped by number. It then checks each row in turn: fields first, then organisation and
 * assignment, then period and item. A row failing any check is removed from billdatas, so only
 * rows that pass all checks go on to be saved.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.business.reportitems.EnterpriseFillQueryImportHelper;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;

/**
 * 企业填报导入插件：逐行校验导入的固定填报数据，不合格的行记录原因后不引入
 */
public class EnterpriseFillQueryImportPlugin extends BatchImportPlugin {

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        // Loaded once for the whole batch rather than for each row; a HashSet makes each
        // membership test cheap.
        Set<String> orgSet = QueryServiceHelper.query("bos_org", "number",
                new QFilter[]{new QFilter("id", "in", OrgServiceHelper.getOrgListHasPermissionAll())})
                .stream().map(o -> o.getString("number")).collect(Collectors.toCollection(HashSet::new));
        // Reads the whole assignment table with no filter. Rows are keyed as
        // "itemnumber_orgnumber"; for example, item "R1" assigned to organisation "O1" is stored
        // under "R1_O1".
        Map<String, List<DynamicObject>> assignMap = QueryServiceHelper.query("tctsa_report_item_assign",
                "planentity.riskentity.riskid.number as number,planentity.orgentity.orgid.number as orgnumber,planentity.status", null)
                .stream().collect(Collectors.groupingBy(o -> o.getString("number") + "_" + o.getString("orgnumber")));
        Map<String, List<DynamicObject>> itemMap = QueryServiceHelper.query("tctsa_report_items",
                "number,name,enable,period,fillingtype,description,taxtype.number,taxtype.name", null)
                .stream().collect(Collectors.groupingBy(o -> o.getString("number")));
        // An explicit Iterator is used so it.remove() can drop a row while walking the list;
        // removing inside a for-each loop would throw ConcurrentModificationException.
        Iterator<ImportBillData> it = billdatas.iterator();
        while (it.hasNext()) {
            ImportBillData data = it.next();
            JSONObject obj = data.getData();
            String fieldError = EnterpriseFillQueryImportHelper.checkField(obj);
            if (fieldError != null) {
                // Field errors are logged here against the row's start index. The other two checks
                // receive the logger and log their own reasons.
                logger.log(data.getStartIndex(), fieldError).fail();
                it.remove();
            } else if (!EnterpriseFillQueryImportHelper.checkOrgAndExist(obj, data, logger, assignMap, orgSet)
                    || !EnterpriseFillQueryImportHelper.checkPeriodAndItem(obj, data, logger, itemMap)) {
                it.remove();
            }
        }
    }
}
