/*
 * Reads tax subject records of entity tctb_tax_main for given organizations. It returns either
 * flat query rows through QueryServiceHelper or fully loaded objects with their entries through
 * BusinessDataServiceHelper. The select-field and order constants are passed to queryDiy,
 * queryDiyByid and queryDiyOrderBys, which add nothing but the entity name. Both org-id listings
 * share orgIdsOf to turn query rows into a list of distinct ids, and no state is kept between
 * calls.
 */
package kd.taxc.tctsa.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.utils.metadata.MetadataUtil;

/**
 * 税务主体信息（实体 tctb_tax_main）查询。
 * 行：{id, orgid（bos_org）, number, name, enable（"1" 启用）, istaxpayer（是否纳税人）, registeraddress
 * （bd_admindivision）, codeandname（行业）, taxoffice（主管税务机关）, taxationsys, orgattr（多选组织属性，
 * fbasedataid → tctb_label_group {name, group.number}）, taxcreditrating（分录 {year, creditlevel, ratingscore, remark}）,
 * taxcategoryentity（分录：税种登记 {taxtype（bd_taxcategory id）, taxpre（申报表类型前缀，如 yhs）, taxlimit
 * （month/season/halfyear/year）, enable}）}
 */
public class TaxcMainServiceHelper {

    /**
     * Every query here targets this entity, and the field strings below are only valid against it.
     */
    public static final String ENTITY = "tctb_tax_main";

    /**
     * 信用评级
     */
    public static final String selectFields1 = "orgid,orgid.name,taxcreditrating.year,taxcreditrating.creditlevel,"
            + "taxcreditrating.ratingscore,taxcreditrating.remark";

    public static final String selectFields3 = "id,orgid";

    /**
     * 组织属性、行业、注册地址
     */
    public static final String selectFields4 = "id, orgid, registeraddress, orgattr.fbasedataid.id,"
            + "orgattr.fbasedataid.name as name,orgattr.fbasedataid.group.number as number,codeandname.name as codename";

    public static final String selectFields5 = "id,orgid";

    /**
     * 信用评级按年度升序
     */
    public static final String orderBys1 = "taxcreditrating.year asc";

    public static DynamicObjectCollection queryDiy(QFilter[] filters, String selectFields) {
        return QueryServiceHelper.query(ENTITY, selectFields, filters);
    }

    public static DynamicObjectCollection queryDiyByid(List<Long> orgIds, String selectFields) {
        // A null org list is replaced by an empty list, so the in-filter is still built from a
        // list rather than from null.
        return queryDiy(new QFilter[]{new QFilter("orgid", "in", orgIds == null ? new ArrayList<Long>() : orgIds)}, selectFields);
    }

    public static DynamicObjectCollection queryDiyOrderBys(QFilter[] filters, String selectFields, String orderBys) {
        return QueryServiceHelper.query(ENTITY, selectFields, filters, orderBys);
    }

    /**
     * 组织的完整税务主体数据（含分录、多选字段），可再加过滤条件
     */
    public static List<DynamicObject> getTaxcMain(List<Long> orgIds, QFilter extraFilter) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("orgid", "in", orgIds == null ? new ArrayList<Long>() : orgIds));
        if (extraFilter != null) {
            filters.add(extraFilter);
        }
        // The all-sub-fields string makes load return entry and multi-select data too. The array
        // is copied into an ArrayList because Arrays.asList alone is fixed-size, and callers could
        // not add or remove rows.
        return new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(ENTITY, MetadataUtil.getAllSubFieldString(ENTITY), filters.toArray(new QFilter[0]))));
    }

    /**
     * 组织的税务主体（含是否纳税人 taxorg.istaxpayer），没有返回 null
     */
    public static DynamicObject getTaxcMainByMore(Long orgId) {
        // The alias makes the taxpayer flag readable under the key taxorg.istaxpayer instead of
        // istaxpayer.
        return QueryServiceHelper.queryOne(ENTITY, "id,orgid,number,name,enable,istaxpayer as taxorg.istaxpayer",
                new QFilter[]{new QFilter("orgid", "=", orgId)});
    }

    /**
     * 已启用某税种（税种前缀 taxPre，登记分录 enable 等于给定值）的组织税务主体，没有返回 null
     */
    public static DynamicObject getTaxcMainSingleEnable(long orgId, String taxPre, String enable) {
        // Only tax subjects whose own enable is "1" are loaded, so a matching entry under a
        // disabled subject is never returned. The select list holds just the entry fields the loop
        // reads.
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, "id,taxcategoryentity.taxpre,taxcategoryentity.enable",
                new QFilter[]{new QFilter("orgid", "=", orgId), new QFilter("enable", "=", "1")});
        for (DynamicObject row : rows) {
            for (DynamicObject entry : row.getDynamicObjectCollection("taxcategoryentity")) {
                // A null taxPre matches nothing, and enable is compared as text. When an org has
                // several subjects, the first one with a matching entry wins.
                if (taxPre != null && taxPre.equals(entry.getString("taxpre")) && String.valueOf(enable).equals(entry.getString("enable"))) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * 纳税人（istaxpayer）且启用的税务主体的组织 id
     */
    public static List<Long> queryTaxcMainOrgIdsByTaxpayer() {
        return orgIdsOf(queryDiy(new QFilter[]{new QFilter("istaxpayer", "=", true), new QFilter("enable", "=", "1")}, "orgid"));
    }

    /**
     * 有启用税务主体的组织 id（全部税务组织）
     */
    public static List<Long> queryTaxOrgIds() {
        return orgIdsOf(queryDiy(new QFilter[]{new QFilter("enable", "=", "1")}, "orgid"));
    }

    private static List<Long> orgIdsOf(DynamicObjectCollection rows) {
        List<Long> out = new ArrayList<>();
        for (DynamicObject row : rows) {
            long id = row.getLong("orgid");
            // Rows whose orgid reads as 0 are skipped and repeats are dropped, keeping first-seen
            // order. The contains check is a linear scan for each row.
            if (id != 0L && !out.contains(id)) {
                out.add(id);
            }
        }
        return out;
    }
}
