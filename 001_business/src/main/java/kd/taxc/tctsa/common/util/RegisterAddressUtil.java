/*
 * Reads administrative division records and works out which declaration periods are due for an
 * organization's tax type at a given date. The lookup runs in three steps. First, the tax main
 * rows give the registered period limits for the tax type. Second, each distinct limit is matched
 * against the month of the date. Third, only periods that are due produce an entry.
 */
package kd.taxc.tctsa.common.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;

/**
 * 注册地址与税种登记。行政区划 bd_admindivision {id, name, fullname（如 "广东省_深圳市"）, level（1 省 2 市 3 区
 * 4 街道）, parent, basedatafield}
 */
public class RegisterAddressUtil {

    public static final String ADMINDIVISION = "bd_admindivision";

    /**
     * 行政区划（level、id、parent、basedatafield），没有返回 null
     */
    public static DynamicObject getAdmindivision(long id) {
        return QueryServiceHelper.queryOne(ADMINDIVISION, "id,name,level,parent,basedatafield",
                new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * 行政区划全称（fullname），没有返回 null
     */
    public static DynamicObject getAdmindivisionFullName(long id) {
        return QueryServiceHelper.queryOne(ADMINDIVISION, "id,name,fullname", new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * 组织在 date 时应申报的所属期：按税务主体税种登记分录（taxcategoryentity）中该税种的申报期限，月报为上月，
     * 季报在 1/4/7/10 月为上季，半年报在 1/7 月为上半年，年报在 1 月为上年。
     * 每项为 {orgid, startdate, enddate, taxlimit}；组织没有税务主体时抛出 KDBizException
     */
    public static List<Map<String, Object>> findOrgApplyTypeTaxTypeEndDate(Long orgId, String taxtypeId, Date date) {
        // Each row pairs the tax main record with one taxcategoryentity entry, so an organization
        // with several registered tax types yields several rows.
        DynamicObjectCollection rows = TaxcMainServiceHelper.queryDiy(new QFilter[]{new QFilter("orgid", "=", orgId)},
                "id,taxcategoryentity.taxtype as taxtype,taxcategoryentity.taxlimit as taxlimit,taxcategoryentity.enable as enable");
        if (rows.isEmpty()) {
            throw new KDBizException(String.format(ResManager.loadKDString("请在基础资料-税务组织管理-税务信息维护税务组织【%s】信息",
                    "RegisterAddressUtil_0", "taxc-tctsa-common", new Object[0]), OrgUtils.getOrgNameById(String.valueOf(orgId))));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        List<String> limits = new ArrayList<>();
        for (DynamicObject row : rows) {
            String limit = row.getString("taxlimit");
            // Rows that don't match, disabled ones, those with no limit and repeated limits are
            // skipped. A null taxtypeId matches nothing, so the result is empty.
            if (taxtypeId != null && taxtypeId.equals(row.getString("taxtype")) && !"0".equals(row.getString("enable"))
                    && limit != null && !limits.contains(limit)) {
                limits.add(limit);
            }
        }
        int month = DateUtils.getMonthOfDate(date);
        for (String limit : limits) {
            Date start = null;
            Date end = null;
            if ("month".equals(limit)) {
                Date lastMonth = DateUtils.addMonth(date, -1);
                start = DateUtils.getFirstDateOfMonth(lastMonth);
                end = DateUtils.getLastDateOfMonth2(lastMonth);
            } else if ("season".equals(limit) && (month - 1) % 3 == 0) {
                start = DateUtils.getFirstDateOfSeason(DateUtils.addMonth(date, -3));
                end = DateUtils.getLastDateOfSeason(DateUtils.addMonth(date, -3));
            } else if ("halfyear".equals(limit) && (month - 1) % 6 == 0) {
                start = DateUtils.getFirstDateOfHalfYear(DateUtils.addMonth(date, -6));
                end = DateUtils.getLastDateOfHalfYear(DateUtils.addMonth(date, -6));
            } else if ("year".equals(limit) && month == 1) {
                start = DateUtils.getFirstDateOfYear(DateUtils.addYear(date, -1));
                end = DateUtils.getLastDateOfYear(DateUtils.addYear(date, -1));
            }
            // Limits that aren't due this month, or have an unknown value, add nothing. The output
            // order follows the first appearance of each limit in the rows.
            if (start != null) {
                Map<String, Object> map = new HashMap<>(8);
                map.put("orgid", orgId);
                map.put("startdate", start);
                map.put("enddate", end);
                map.put("taxlimit", limit);
                out.add(map);
            }
        }
        return out;
    }
}
