/*
 * Writes retained-tax-credit refund amounts into preferential detail records, one bean at a time.
 * startWriteBack loads, in one query, every tctsa_preferentdetail record that matches the beans'
 * orgs and types, and groups those records by org, type, period start and period end. It also
 * loads the single statistic project whose number is TITLE. Each bean then looks up its group by
 * the same key. New and update events create or refresh the detail entry pointing at that project,
 * and delete removes it. In both cases the record totals are recomputed and the record is saved.
 */
package kd.taxc.tctsa.formplugin.eventcenter.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.metadata.MetadataUtil;
import kd.taxc.tctsa.common.entity.LdtsWriteBackBean;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description: 留抵退稅向優惠明细 预存
 */
public class LdtsWriteBackServiceImpl {

    private static Log logger = LogFactory.getLog(LdtsWriteBackServiceImpl.class);

    /**
     * 留抵退税标题number
     */
    private static final String TITLE = "Item-01-0222";

    /**
     * Path used by deleteLdts to find the entry whose project number equals TITLE.
     */
    private static final String STATISTICPROTID = "statisticprotid.number";

    private static final String PREFERENTTAX = "preferenttax";

    public static void startWriteBack(List<LdtsWriteBackBean> ldtsWriteBackBean) {
        // 优惠明细
        Map<String, List<DynamicObject>> detailInfo = selectDetail(ldtsWriteBackBean);
        // 统计项目表
        DynamicObject dataInfos = selectData();
        for (LdtsWriteBackBean ldtsBean : ldtsWriteBackBean) {
            // The lookup succeeds only if getSkssqq and getSkssqz render in the same yyyy-MM-dd
            // form that selectDetail uses for the record dates; a bean with no matching record is
            // logged and skipped.
            List<DynamicObject> detailList = detailInfo.get(ldtsBean.getOrg() + "_" + ldtsBean.getType() + "_" + ldtsBean.getSkssqq() + "_" + ldtsBean.getSkssqz());
            if (CollectionUtils.isEmpty(detailList)) {
                //日志打印
                logger.error("留抵退稅更新失败，无优惠明细数据组织={},类型={}，开始日期={}。结束日期={}", ldtsBean.getOrg(), ldtsBean.getType(), ldtsBean.getSkssqq(), ldtsBean.getSkssqz());
                continue;
            }
            // When several records share a key, only the first one is changed.
            DynamicObject detail = detailList.get(0);
            // The event is matched case-insensitively; any value other than new, update or delete
            // leaves the record untouched.
            switch (ldtsBean.getEvent().toLowerCase(Locale.getDefault())) {
                case "new":
                case "update":
                    // 组装留抵退稅数据
                    addAndUpdateLdts(ldtsBean, dataInfos, detail);
                    break;
                case "delete":
                    deleteLdts(detail);
                    break;
                default:
                    break;
            }

        }

    }

    private static Map<String, List<DynamicObject>> selectDetail(List<LdtsWriteBackBean> ldtsWriteBackBean) {
        // Org and type are filtered separately, so the loaded set can hold org-type pairs that no
        // bean names; those groups are simply never looked up.
        QFilter orgQFilter = new QFilter("org", "in", ldtsWriteBackBean.stream().map(LdtsWriteBackBean::getOrg).collect(Collectors.toList()));
        QFilter taxcategoryidQFilter = new QFilter("taxcategoryid", "in", 1);
        QFilter typeQFilter = new QFilter("type", "in", ldtsWriteBackBean.stream().map(LdtsWriteBackBean::getType).collect(Collectors.toList()));

        DynamicObject[] detailInfos = BusinessDataServiceHelper.load("tctsa_preferentdetail", MetadataUtil.getAllSubFieldString("tctsa_preferentdetail"), new QFilter[]{orgQFilter, taxcategoryidQFilter, typeQFilter});

        // The grouping key mirrors the bean key built in startWriteBack: org id, type, then both
        // period dates, joined by underscores.
        return Arrays.stream(detailInfos).collect(Collectors.groupingBy(a -> a.getString("org.id") + "_" + a.getString("type") + "_" + DateUtils.format(a.getDate("skssqq"), "yyyy-MM-dd") + "_" + DateUtils.format(a.getDate("skssqz"), "yyyy-MM-dd")));
    }

    private static DynamicObject selectData() {
        QFilter numberQFilter = new QFilter("number", "=", TITLE);
        return BusinessDataServiceHelper.loadSingle("tctsa_statistic_project", "id,projtype", new QFilter[]{numberQFilter});
    }

    private static void addAndUpdateLdts(LdtsWriteBackBean ldtsBean, DynamicObject dataInfos, DynamicObject detailInfos) {
        DynamicObjectCollection entryentity = detailInfos.getDynamicObjectCollection("entryentity");
        // An entry already pointing at the TITLE project is reused, so repeated new or update
        // events overwrite one entry instead of adding more.
        Optional<DynamicObject> any = entryentity.stream().filter(m -> StringUtils.equals(m.getString("statisticprotid.id"), dataInfos.getString("id"))).findAny();
        DynamicObject newObj = any.isPresent() ? any.get() : entryentity.addNew();
        newObj.set("statisticprotid", dataInfos.get("id"));
        newObj.set("preferenttype", dataInfos.get("projtype"));
        // The refund is the sum of the two bean amounts, rounded half-up to two places; for
        // example, 1.005 + 2 = 3.005 becomes 3.01.
        newObj.set(PREFERENTTAX, ldtsBean.getBqsqthzlldtse().add(ldtsBean.getBqsqthclldtse()).setScale(2, RoundingMode.HALF_UP));
        // 减免总税额 = ∑（减免收入*0.25+减免额）
        BigDecimal total = BigDecimal.ZERO;
        // The total covers every entry, not just the refund one. An entry with income 100 and tax
        // 10, plus a refund entry with income 0 and tax 3.01, gives 25 + 10 + 0 + 3.01 = 38.01.
        for (DynamicObject dynamicObject : entryentity) {
            total = total.add(dynamicObject.getBigDecimal("amountincome").multiply(new BigDecimal("0.25")).add(dynamicObject.getBigDecimal(PREFERENTTAX)));
        }
        // discountamount and actualdiscount both receive the same total.
        detailInfos.set("discountamount", total);
        //实际多缴= ∑（减免额=减免总税额）
        detailInfos.set("actualdiscount", total);
        SaveServiceHelper.save(new DynamicObject[]{detailInfos});
    }

    private static void deleteLdts(DynamicObject detailInfos) {
        DynamicObjectCollection entryentity = detailInfos.getDynamicObjectCollection("entryentity");
        Optional<DynamicObject> any = entryentity.stream().filter(m -> m.get(STATISTICPROTID).equals(TITLE)).findAny();
        // If no entry matches, nothing is recomputed or saved.
        if (any.isPresent()) {
            entryentity.remove(any.get());
            // 减免总税额 = ∑（减免收入*0.25+减免额）
            BigDecimal total = BigDecimal.ZERO;
            for (DynamicObject dynamicObject : entryentity) {
                total = total.add(dynamicObject.getBigDecimal("amountincome").multiply(new BigDecimal("0.25")).add(dynamicObject.getBigDecimal(PREFERENTTAX)));
            }
            detailInfos.set("discountamount", total);
            //实际多缴= ∑（减免额=减免总税额）
            detailInfos.set("actualdiscount", total);
            SaveServiceHelper.save(new DynamicObject[]{detailInfos});
        }
    }


}
