/*
 * Rebuilds rows of the "tctb_tjsjb" entity from audited declaration beans, and removes them again
 * when a bean is un-audited. startWriteBack walks the bean list. For each audited bean it finds
 * the "tctsa_tjsjb_rule_config" rows whose validity covers the period and whose type or business
 * source and tax type match. It groups them by rule number and builds one record per number, whose
 * amount fields are sums fetched through the data sources each rule entry points to. "ccxws" and
 * "qtsf" beans are first expanded into child rows, each handed to handlerWriteBack, which repeats
 * the same build per child period and also reads paid amounts from pay-record entry lines.
 * operateType "2" clears the target rows once up front, while "1" deletes each declaration's rows
 * just before re-inserting them.
 */
package kd.taxc.tctsa.formplugin.eventcenter.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.tctsa.common.entity.TsjsbTaxReportWriteBackBean;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.enums.PayRecordTaxTypeEnum;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.enums.TysbDeclareEnum;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.MetadataUtil;
import kd.taxc.tctsa.common.util.StringUtil;
import kd.taxc.tctsa.common.util.TctsaUtils;
import kd.taxc.tctsa.formplugin.eventcenter.service.TjsjbFetchSqlService;
import kd.taxc.tctsa.formplugin.eventcenter.service.TjsjbFetchSqlServiceFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the write-back logic in static members only, so callers invoke startWriteBack directly and
 * the lookup lists below are shared by every call and only read here.
 */
public class TsjsbWriteBackServiceImpl {
    private static Log logger = LogFactory.getLog(TsjsbWriteBackServiceImpl.class);

    /**
     * Bean types checked against the 2019-04-01 cut-off in startWriteBack; a bean of one of these
     * types whose skssqq lies before that date is skipped without writing anything.
     */
    private static List<String> typeList = Arrays.asList(new String[]{"zzsybnsr_fzjg", "zzsybnsr_zjg"});
    /**
     * Tax type codes compared with the bean's getTaxtype string. Membership adds a tax-name filter
     * to the pay-record lookup under operateType "2", and decides which path resolves the tax
     * office.
     */
    private static List<String> zzstypeList = Arrays.asList(new String[]{"1", "6", "19", "20"});
    /**
     * Tax type codes whose records are written with a zero sjsj and an empty jkdate, whatever
     * payment was found; a bean whose type is "fjsf" is treated the same way.
     */
    private static List<String> nodoneList = Arrays.asList(new String[]{"7", "8", "9"});

    /**
     * Tax type ids, held as strings so they compare with getTaxtype, for which formno receives the
     * bill number even when the bean type is not one of the listed form types.
     */
    private static List<String> taxTypeList = Arrays.asList(new String[]{String.valueOf(BaseTaxCategory.WHSYJSF), String.valueOf(BaseTaxCategory.CCS), "1307815368747699200", "13"});

    /**
     * beanList may mix TsjsbWriteBackBean and TsjsbTaxReportWriteBackBean entries; objects of any
     * other class are passed over silently. operateType "2" wipes the target scope once before the
     * loop and then only inserts, "1" deletes each declaration's rows right before rebuilding
     * them, and any other value deletes nothing beforehand. taxtypeIds and sourceFlag only shape
     * that initial wipe. Nothing is returned; the effect is the rows saved and deleted.
     */
    public static void startWriteBack(List beanList, String operateType, List<Long> taxtypeIds, String sourceFlag) {
        // A null or empty list does nothing at all, including skipping the wipe below, so a bulk
        // rebuild with no beans leaves existing rows in place.
        if (beanList != null && beanList.size() > 0) {
            // Under operateType "2" the whole scope is cleared first; the per-bean delete later
            // runs only in mode "1". Rows of declarations that are not in beanList are therefore
            // removed and not recreated.
            if ("2".equals(operateType)) {
                QFilter qFilter;
                // sourceFlag "2" clears every row whose businesssource is "1"; any other value
                // clears only rows whose taxtype is in taxtypeIds.
                if ("2".equals(sourceFlag)) {
                    qFilter = new QFilter("businesssource", "=", "1");
                } else {
                    qFilter = new QFilter("taxtype", "in", taxtypeIds);
                }
                DeleteServiceHelper.delete("tctb_tjsjb", new QFilter[]{qFilter});
            }
            if (beanList != null) {
                logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。是CCXWS为: " + beanList.size());
            }
            // Each element is dispatched on its runtime class. For both bean classes, status "C"
            // builds rows, status "A" deletes them, and any other status is only logged.
            for (Object o : beanList) {
                if (o instanceof TsjsbWriteBackBean) {
                    logger.info("TsjsbWriteBackServiceImpl.startWriteBack()，start当前该条数据为：" + o.toString());
                    // Every path inside this block ends with continue, so the "A" check further
                    // down is reached only for beans whose status is not "C".
                    if ("C".equals(((TsjsbWriteBackBean) o).getBillStatus())) {
                        logger.info("TsjsbWriteBackServiceImpl.startWriteBack()，status为C当前该条数据为：" + ((TsjsbWriteBackBean) o).getType());
                        // A "ccxws" declaration carries several child rows in "tcret_ccxws_zb_hb",
                        // each with its own period, tax type and ybse. One handlerWriteBack call
                        // is made per child, instead of using the bean's own period and tax type.
                        if ("ccxws".equals(((TsjsbWriteBackBean) o).getType())) {
                            logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。是CCXWS为: " + ((TsjsbWriteBackBean) o).getTaxtype());
                            // The bean id is matched as a string here, while the "qtsf" branch
                            // below passes the id without conversion.
                            QFilter qfilter = new QFilter("sbbid", "=", String.valueOf(((TsjsbWriteBackBean) o).getId()));
                            // All fields of the child entity are selected, though only id,
                            // startdate, enddate, ybse and taxtype are read from each row.
                            DynamicObjectCollection dCollection = QueryServiceHelper.query("tcret_ccxws_zb_hb", MetadataUtil.getAllFieldString("tcret_ccxws_zb_hb"), new QFilter[]{qfilter});
                            for (DynamicObject dyObject : dCollection) {
                                logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。dCollection有数据: " + ((TsjsbWriteBackBean) o).getTaxtype());
                                Long id = Long.valueOf(dyObject.getLong("id"));
                                Date skssqq = dyObject.getDate("startdate");
                                Date skssqz = dyObject.getDate("enddate");
                                BigDecimal ybse = dyObject.getBigDecimal("ybse");
                                String type = ((TsjsbWriteBackBean) o).getType();
                                // The child's taxtype text is mapped to an id through
                                // TctsaSysTaxTypeEnum, and that id, not the bean's getTaxtype,
                                // drives the rule lookup, the delete and the written taxtype in
                                // handlerWriteBack.
                                Long taxtypeId = TctsaSysTaxTypeEnum.getTaxTypeId(dyObject.getString("taxtype"));
                                // useParamId "1" makes handlerWriteBack key the written and
                                // deleted rows by this child id instead of the bean id; zspm is
                                // empty, so the pay-record lookup filters on the item name read
                                // from the sources instead.
                                handlerWriteBack(id, skssqq, skssqz, type, taxtypeId, o, ybse, operateType, "1", "");
                            }
                            // When the child query returns no rows, nothing is written and nothing
                            // is deleted for this bean.
                            continue;
                        } else if (("qtsf_tysbb".equals(((TsjsbWriteBackBean) o).getType())) || "qtsf_fsstysbb".equals(((TsjsbWriteBackBean) o).getType())) {
                            QFilter qfilter = new QFilter("sbbid", "=", ((TsjsbWriteBackBean) o).getId());
                            DynamicObjectCollection dCollection = QueryServiceHelper.query("totf_sjfzsf_dtb", MetadataUtil.getAllFieldString("totf_sjfzsf_dtb"), new QFilter[]{qfilter});
                            for (DynamicObject dyObject : dCollection) {
                                Long id = Long.valueOf(dyObject.getLong("id"));
                                Date skssqq = dyObject.getDate("startdate");
                                Date skssqz = dyObject.getDate("enddate");
                                BigDecimal ybse = dyObject.getBigDecimal("ybse");
                                String type = ((TsjsbWriteBackBean) o).getType();
                                Long taxtypeId = TysbDeclareEnum.getTaxType(dyObject.getString("zspm"));
                                // zspm is passed on so handlerWriteBack uses it both as the item
                                // name of the record and as the key of the pay-record entry
                                // filter.
                                handlerWriteBack(id, skssqq, skssqz, type, taxtypeId, o, ybse, operateType, "1", dyObject.getString("zspm"));
                            }
                            continue;
                        } else {
                            logger.info("TsjsbWriteBackServiceImpl.startWriteBack()，走申报表类型非CCXWS，当前该条数据为：" + o.toString());
                            // 所属期起早于2019-04-01的汇总申报数据不写入
                            if (StringUtil.isNotEmpty(((TsjsbWriteBackBean) o).getType())
                                    && typeList.contains(((TsjsbWriteBackBean) o).getType())
                                    && DateUtils.stringToDate("2019-04-01").compareTo(((TsjsbWriteBackBean) o).getSkssqq()) > 0) {
                                // The compareTo above is positive only when 2019-04-01 is later
                                // than skssqq: a skssqq of 2019-03-01 is skipped, while 2019-04-01
                                // itself gives 0 and is processed.
                                logger.info("TsjsbWriteBackServiceImpl"
                                        + ".startWriteBack()，当前该条数据申报表类型为“一般纳税人分支机构汇总申报”、“一般纳税人总机构汇总申报”："
                                        + o.toString());
                                continue;
                            }
                            // Same cut-off applied to "zzsyjskb", checked separately from
                            // typeList; the log text states the condition for keeping, while the
                            // test drops the earlier periods.
                            if (StringUtil.isNotEmpty(((TsjsbWriteBackBean) o).getType())
                                    && "zzsyjskb".equals(((TsjsbWriteBackBean) o).getType())
                                    && DateUtils.stringToDate("2019-04-01").compareTo(((TsjsbWriteBackBean) o).getSkssqq()) > 0) {
                                logger.info("TsjsbWriteBackServiceImpl"
                                        + ".startWriteBack()，当申报表类型=“增值税预缴税款表”，所属期起>=2019-04-01,,才插入统计税金表中："
                                        + o.toString());
                                continue;
                            }
                            // A rule is chosen only if its validity window covers the whole
                            // declaration period: effectdate on or before skssqq and invaliddate
                            // on or after skssqz. A rule valid from 2020-01-01 to 2020-12-31
                            // matches a March 2020 period, but not one running from December 2020
                            // into January 2021.
                            QFilter effectdateQ = new QFilter("effectdate", "<=", ((TsjsbWriteBackBean) o).getSkssqq());
                            QFilter invaliddateQ = new QFilter("invaliddate", ">=", ((TsjsbWriteBackBean) o).getSkssqz());
                            QFilter typeQ = new QFilter("type", "=", ((TsjsbWriteBackBean) o).getType());
                            logger.info("TsjsbWriteBackServiceImpl.startWriteBack()，当前该条数据为：" + o.toString());
                            // An empty tax type skips the bean; a non-empty one must parse as a
                            // long, otherwise Long.parseLong throws NumberFormatException out of
                            // this method and the remaining beans are not processed.
                            if (StringUtil.isNotEmpty(((TsjsbWriteBackBean) o).getTaxtype())) {
                                QFilter taxtypeQ = new QFilter("group", "=", Long.valueOf(Long.parseLong(((TsjsbWriteBackBean) o).getTaxtype())));
                                logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。走申报表类型非CCXWS,开始查询取数表配置。");
                                QFilter[] qfilters = {effectdateQ, invaliddateQ, typeQ, taxtypeQ};
                                // Each returned row is one entry of a rule, so a rule with three
                                // entries yields three rows sharing the same number. The entry's
                                // accessfield names the target field, and datasourcejson_tag
                                // describes where its value comes from.
                                DynamicObjectCollection collection = QueryServiceHelper.query("tctsa_tjsjb_rule_config", "number,type,businesssource " + " ," + "entryentity.accessfield as accessfield," + "entryentity.datasourcetext as datasourcetext," + "entryentity.datasourcejson_tag as datasourcejson_tag," + "entryentity.recheck as recheck", qfilters);
                                // Grouping by number turns entry rows back into rules, and each
                                // group produces one tctb_tjsjb record filled by the group's
                                // entries. Rows (R1, ynse), (R1, yssr) and (R2, ynse) give two
                                // records, the first with both ynse and yssr set.
                                Map<String, List<DynamicObject>> numberGroups = (Map) collection.stream().collect(Collectors.groupingBy(s -> s.getString("number")));
                                if (numberGroups != null && numberGroups.size() > 0) {
                                    // In incremental mode the existing rows for this declaration,
                                    // tax type and form type are removed before rebuilding, so
                                    // re-auditing does not duplicate them. This runs only when at
                                    // least one rule matched, so a declaration without rules keeps
                                    // any old rows.
                                    if ("1".equals(operateType)) {
                                        logger.info("TsjsbWriteBackServiceImpl"
                                                + ".startWriteBack()。查询条件前数据Id为: " + ((TsjsbWriteBackBean) o).getId()
                                                + ",taxtype: " + ((TsjsbWriteBackBean) o).getTaxtype() + ",type: "
                                                + ((TsjsbWriteBackBean) o).getType());
                                        QFilter sbbidQFilter = new QFilter("sbbid", "=", String.valueOf(((TsjsbWriteBackBean) o).getId()));
                                        QFilter taxtypeQFilter = new QFilter("taxtype", "=", Long.valueOf(Long.parseLong(((TsjsbWriteBackBean) o).getTaxtype())));
                                        QFilter typeQFilter = new QFilter("type", "=", ((TsjsbWriteBackBean) o).getType());
                                        logger.info("TsjsbWriteBackServiceImpl"
                                                + ".startWriteBack()。先删除统计税金表数据。删除的数据Billno为: " + ((TsjsbWriteBackBean) o).getId()
                                                + ",taxtype: " + ((TsjsbWriteBackBean) o).getTaxtype() + ",type: "
                                                + ((TsjsbWriteBackBean) o).getType());
                                        DeleteServiceHelper.delete("tctb_tjsjb", new QFilter[]{sbbidQFilter, taxtypeQFilter,
                                                typeQFilter});
                                    }
                                    // One record per rule number; each is saved on its own as soon
                                    // as all entries of its group have been applied.
                                    Iterator iterator = numberGroups.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<String, List<DynamicObject>> entry = (Map.Entry<String, List<DynamicObject>>) iterator
                                                .next();
                                        // Header fields come straight from the bean; sbbid stores
                                        // the bean id as a string, the same form the deletes
                                        // filter on.
                                        DynamicObject tjsjbRecord = BusinessDataServiceHelper.newDynamicObject("tctb_tjsjb");
                                        tjsjbRecord.set("org", ((TsjsbWriteBackBean) o).getOrg());
                                        tjsjbRecord.set("hsorg", ((TsjsbWriteBackBean) o).getOrg());
                                        tjsjbRecord.set("skssqq", ((TsjsbWriteBackBean) o).getSkssqq());
                                        tjsjbRecord.set("skssqz", ((TsjsbWriteBackBean) o).getSkssqz());
                                        tjsjbRecord.set("datatype", ((TsjsbWriteBackBean) o).getDatatype());
                                        tjsjbRecord.set("businesssource", ((TsjsbWriteBackBean) o).getBusinesssource());
                                        tjsjbRecord.set("type", ((TsjsbWriteBackBean) o).getType());
                                        tjsjbRecord.set("taxtype", Long.valueOf(Long.parseLong(((TsjsbWriteBackBean) o).getTaxtype())));
                                        tjsjbRecord.set("sbbid", String.valueOf(((TsjsbWriteBackBean) o).getId()));
                                        DynamicObject payDynamic = null;
                                        BigDecimal sjsj = BigDecimal.ZERO;
                                        Date jkdate = null;
                                        // The paid amount source depends on the mode: a bulk
                                        // rebuild reads the stored pay record, while incremental
                                        // mode takes the sjje and paydate carried on the bean.
                                        if ("2".equals(operateType)) {
                                            QFilter sbbidQFilter = new QFilter("sbbid", "=", String.valueOf(((TsjsbWriteBackBean) o).getId()));
                                            QFilter taxtypeQFilter = new QFilter("taxtype", "=", PayRecordTaxTypeEnum.getTaxNameByType(((TsjsbWriteBackBean) o).getTaxtype()));
                                            // For tax types in zzstypeList the pay record is also
                                            // filtered by the tax name mapped from the code
                                            // through PayRecordTaxTypeEnum; for other types the
                                            // sbbid alone selects it.
                                            if (zzstypeList.contains(((TsjsbWriteBackBean) o).getTaxtype())) {
                                                logger.info("TsjsbWriteBackServiceImpl"
                                                        + ".startWriteBack()。走申报表类型非CCXWS,是zzstypeList，taxtype为: "
                                                        + ((TsjsbWriteBackBean) o).getTaxtype());
                                                payDynamic = QueryServiceHelper.queryOne("bdtaxr_pay_record", "sbbid ,sjje ,paydate ,id", new QFilter[]{sbbidQFilter,
                                                        taxtypeQFilter});
                                            } else {
                                                payDynamic = QueryServiceHelper.queryOne("bdtaxr_pay_record", "sbbid ,sjje ,paydate ,id", new QFilter[]{sbbidQFilter});
                                                logger.info("TsjsbWriteBackServiceImpl"
                                                        + ".startWriteBack()。走申报表类型非CCXWS,不是zzstypeList，taxtype为: "
                                                        + ((TsjsbWriteBackBean) o).getTaxtype());
                                            }
                                            // When no pay record is found, the paid amount stays
                                            // zero and the date null.
                                            sjsj = EmptyCheckUtils.isNotEmpty(payDynamic)
                                                    ? payDynamic
                                                    .getBigDecimal("sjje") : BigDecimal.ZERO;
                                            jkdate = EmptyCheckUtils.isNotEmpty(payDynamic)
                                                    ? payDynamic
                                                    .getDate("paydate") : null;
                                        } else {
                                            logger.info("TsjsbWriteBackServiceImpl"
                                                    + ".startWriteBack()。走申报表类型非CCXWS,Sjje为: "
                                                    + ((TsjsbWriteBackBean) o).getSjje());
                                            sjsj = ((TsjsbWriteBackBean) o).getSjje();
                                            // The bean's paydate is text parsed with the full
                                            // date-time pattern; an empty value leaves jkdate
                                            // null.
                                            jkdate = EmptyCheckUtils.isNotEmpty(((TsjsbWriteBackBean) o).getPaydate())
                                                    ? DateUtils
                                                    .stringToDate(((TsjsbWriteBackBean) o)
                                                            .getPaydate(), "yyyy-MM-dd HH:mm:ss")
                                                    : null;
                                            logger.info("TsjsbWriteBackServiceImpl"
                                                    + ".startWriteBack()。走申报表类型非CCXWS,jkdate为: "
                                                    + DateUtils
                                                    .stringToDate(((TsjsbWriteBackBean) o)
                                                            .getPaydate()));
                                        }
                                        // These tax types and the "fjsf" form get zero paid tax
                                        // and no payment date, discarding whatever was found
                                        // above.
                                        if (nodoneList.contains(((TsjsbWriteBackBean) o).getTaxtype())
                                                || "fjsf".equals(((TsjsbWriteBackBean) o).getType())) {
                                            logger.info("TsjsbWriteBackServiceImpl"
                                                    + ".startWriteBack()。nodoneList走申报表类型非CCXWS: "
                                                    + o.toString());
                                            tjsjbRecord.set("sjsj", BigDecimal.ZERO);
                                            tjsjbRecord.set("jkdate", null);
                                        } else {
                                            logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。走申报表类型非CCXWS: " + o
                                                    .toString());
                                            tjsjbRecord.set("sjsj", sjsj);
                                            tjsjbRecord.set("jkdate", jkdate);
                                        }
                                        // Tax area group and taxation system are fixed constants
                                        // on every record this class writes.
                                        tjsjbRecord.set("taxareagroup", Long.valueOf(1708040530098667520L));
                                        tjsjbRecord.set("taxationsys", Long.valueOf(1L));
                                        // A "zzsyjskb" form whose tax type is in zzstypeList
                                        // follows its serial number to the project account and
                                        // then to the prepay project's tax office. Every other
                                        // case takes the tax office of the first tax main record
                                        // found for the bean's org. When the first lookup of
                                        // either path finds nothing, taxoffice is left unset.
                                        if (zzstypeList.contains(((TsjsbWriteBackBean) o).getTaxtype())) {
                                            if ("zzsyjskb".equals(((TsjsbWriteBackBean) o).getType())) {
                                                // The serial number is matched as text against
                                                // declareserialno, and the projectid found there
                                                // keys the prepay project lookup.
                                                DynamicObject accountDynamic = QueryServiceHelper.queryOne("tcvat_project_account", "declareserialno,projectid", new QFilter[]{new QFilter("declareserialno", "=", String.valueOf(((TsjsbWriteBackBean) o).getSerialno()))});
                                                if (EmptyCheckUtils.isNotEmpty(accountDynamic)) {
                                                    DynamicObject infoDynamic = QueryServiceHelper.queryOne("tcvat_prepay_project_info", "taxoffice.id as taxofficeid,id", new QFilter[]{new QFilter("id", "=", Long.valueOf(accountDynamic.getLong("projectid")))});
                                                    tjsjbRecord.set("taxoffice", Long.valueOf(infoDynamic.getLong("taxofficeid")));
                                                }
                                            } else {
                                                // The org is wrapped in a one-element list because
                                                // the helper takes a collection of org ids; only the
                                                // first returned row is used.
                                                TaxResult<List<DynamicObject>> taxResult = TaxcMainDataServiceHelper.queryTaxcMainByOrgIdsWithNoStatus(Collections.singletonList(((TsjsbWriteBackBean) o).getOrg()), TaxationsysMappingEnum.CHN
                                                        .getId());
                                                List<DynamicObject> taxResultList = taxResult.getData();
                                                if (EmptyCheckUtils.isNotEmpty(taxResultList) && taxResultList
                                                        .size() > 0) {
                                                    tjsjbRecord.set("taxoffice", Long.valueOf(taxResultList
                                                            .get(0).getLong("taxoffice.id")));
                                                }
                                            }
                                        } else {
                                            TaxResult<List<DynamicObject>> taxResult = TaxcMainDataServiceHelper.queryTaxcMainByOrgIdsWithNoStatus(Collections.singletonList(((TsjsbWriteBackBean) o).getOrg()), TaxationsysMappingEnum.CHN
                                                    .getId());
                                            List<DynamicObject> taxResultList = taxResult.getData();
                                            if (EmptyCheckUtils.isNotEmpty(taxResultList) && taxResultList
                                                    .size() > 0) {
                                                tjsjbRecord.set("taxoffice", Long.valueOf(taxResultList
                                                        .get(0).getLong("taxoffice.id")));
                                            }
                                        }

                                        // sm is declared per record, not per entry, so an item
                                        // name read by one entry carries into the next entry of
                                        // the same group; taxitemname ends with the last name read
                                        // in the group.
                                        String sm = "";

                                        // The "A" branch below deletes "ccxws" and "qtsf" rows by
                                        // formno, so those rows depend on it being set here; the
                                        // other listed types and tax types get it as well.
                                        if (("ccxws".equals(((TsjsbWriteBackBean) o).getType()))
                                                || ("szys_a".equals(((TsjsbWriteBackBean) o).getType()))
                                                || ("qtsf_tysbb".equals(((TsjsbWriteBackBean) o).getType()))
                                                || ("qtsf_fsstysbb".equals(((TsjsbWriteBackBean) o).getType()))
                                                || (taxTypeList.contains((((TsjsbWriteBackBean) o).getTaxtype())))) {
                                            tjsjbRecord.set("formno", String.valueOf(((TsjsbWriteBackBean) o).getBillno()));
                                        }
                                        // Each entry of the rule fills one field of the record; a
                                        // later entry naming the same accessfield replaces the
                                        // earlier sum.
                                        Iterator ruleIterator = ((List) entry.getValue()).iterator();
                                        while (ruleIterator.hasNext()) {
                                            DynamicObject dynamicObject = (DynamicObject) ruleIterator.next();
                                            // Collects the first column of every fetched row
                                            // across all data sources of this entry; the sum
                                            // becomes the value of the entry's field.
                                            List<BigDecimal> vals = new ArrayList<>(256);
                                            String accessfield = dynamicObject.getString("accessfield");
                                            String datasourcejson_tag = dynamicObject.getString("datasourcejson_tag");
                                            // datasourcejson_tag is parsed as a list of maps; only
                                            // the first map is read, and its "datasoucejson" value
                                            // is parsed again into one map per data source.
                                            List<Map<String, String>> list = TctsaUtils.parseJson(datasourcejson_tag);
                                            if (null != list && list.size() > 0) {
                                                String datasourcejson = list.get(0).get("datasoucejson");
                                                List<Map<String, String>> mapList = TctsaUtils.parseJson(datasourcejson);
                                                // Each map describes one source: "tableid" picks the
                                                // "tctb_custom_datasource" definition and "fieldid"
                                                // lists entry ids separated by commas. Null maps and
                                                // maps without a tableid are skipped.
                                                for (Map<String, String> map : mapList) {
                                                    if (null != map) {
                                                        if (EmptyCheckUtils.isEmpty(map.get("tableid"))) {
                                                            continue;
                                                        }
                                                        String tableId = map.get("tableid");
                                                        QFilter tableid = new QFilter("id", "=", Long.parseLong(tableId));
                                                        QFilter[] filters = {tableid};
                                                        // Each returned row carries one entry's columns
                                                        // alongside the header columns of the datasource
                                                        // definition.
                                                        DynamicObjectCollection datasourceCollection = QueryServiceHelper.query("tctb_custom_datasource", "name,type,subname as zbsubname,ischild,entryentity.id,entryentity.fieldsubname" + ",entryentity.fieldname" + ",entryentity.orgstate,entryentity.datastate,entryentity.yearstate,entryentity.monthstate", filters);
                                                        List<DynamicObject> fields = new ArrayList<>();
                                                        DynamicObject orgstate = null, datestate = null, yearstate = null, monthstate = null;
                                                        // Rows whose entry id appears in fieldid become the
                                                        // fetched fields; fieldid "11,12" keeps the rows
                                                        // whose entryentity.id is 11 or 12. Independently,
                                                        // the rows flagged as org, date, year or month
                                                        // columns are remembered, and when several rows
                                                        // carry the same flag the last one wins.
                                                        for (DynamicObject d : datasourceCollection) {
                                                            String[] fieldIdArr = map.get("fieldid").split(",");
                                                            for (String field : fieldIdArr) {
                                                                if (d.getString("entryentity.id").equals(field)) {
                                                                    fields.add(d);
                                                                }
                                                            }
                                                            if ("true".equals(d.getString("entryentity.orgstate"))) {
                                                                orgstate = d;
                                                            }
                                                            if ("true".equals(d.getString("entryentity.datastate"))) {
                                                                datestate = d;
                                                            }
                                                            if ("true".equals(d.getString("entryentity.yearstate"))) {
                                                                yearstate = d;
                                                            }
                                                            if ("true".equals(d.getString("entryentity.monthstate"))) {
                                                                monthstate = d;
                                                            }
                                                        }
                                                        // Nothing is fetched when no entry matched fieldid,
                                                        // and the source then adds nothing to the sum.
                                                        if (fields.size() > 0) {
                                                            // ischild, name, subname and type are header
                                                            // columns, so the first matched row gives the same
                                                            // values as any other.
                                                            boolean ischild = fields.get(0).getBoolean("ischild");
                                                            String name = fields.get(0).getString("name");
                                                            String subname = fields.get(0).getString("zbsubname");
                                                            String tabletype = fields.get(0).getString("type");
                                                            // A datasource without an org-flagged entry is
                                                            // reported as a configuration error; the exception
                                                            // leaves this method, so beans after the current one
                                                            // are not processed. The message names the entity
                                                            // and sub-entity.
                                                            if (EmptyCheckUtils.isEmpty(orgstate)) {
                                                                logger.error("orgid = ");
                                                                throw new KDBizException(String.format(ResManager.loadKDString("政策运维 取数表配置出错。 实体名称为%1$s,字表名称为 %2$s 组织字段为空", "TsjsbWriteBackServiceImpl_0", "taxc-tctsa-formplugin", new Object[0]), new Object[]{name,
                                                                        subname}));
                                                            }
                                                            // The factory picks the fetch strategy from ischild
                                                            // and the entity name. findSelectFieldList builds
                                                            // the columns to read, and queryElement runs the
                                                            // query with the org, the period, the tax type, the
                                                            // id and the flagged columns found above.
                                                            TjsjbFetchSqlService fetchSqlService = TjsjbFetchSqlServiceFactory.factory(ischild, name);
                                                            List<String> selectFieldList = fetchSqlService.findSelectFieldList(ischild, fields, name, subname, map);
                                                            // The item-name column is appended for "ccxws" and
                                                            // "yhs" forms so it is read alongside the amount;
                                                            // distinct keeps it from appearing twice when the
                                                            // configured fields already contain it.
                                                            if ("ccxws".equals(((TsjsbWriteBackBean) o).getType())) {
                                                                selectFieldList.add("sm");
                                                            } else if (("yhs".equals(((TsjsbWriteBackBean) o).getType()))) {
                                                                selectFieldList.add("ewblname");
                                                            }
                                                            selectFieldList = selectFieldList.stream()
                                                                    .distinct()
                                                                    .collect(Collectors.toList());
                                                            String selectFields = String.join(",", selectFieldList);
                                                            DynamicObjectCollection dynamicObjects = fetchSqlService.queryElement(((TsjsbWriteBackBean) o).getOrg(), map, orgstate, datestate, name, subname, selectFields, tabletype, yearstate, monthstate, ((TsjsbWriteBackBean) o).getSkssqq(), ((TsjsbWriteBackBean) o).getSkssqz(), ((TsjsbWriteBackBean) o).getTaxtype(), ((TsjsbWriteBackBean) o).getId());
                                                            Iterator dynamicIterator = dynamicObjects.iterator();
                                                            while (dynamicIterator.hasNext()) {
                                                                DynamicObject dynamic = (DynamicObject) dynamicIterator.next();
                                                                // The value summed is whatever column
                                                                // findSelectFieldList placed first; the appended
                                                                // name columns sit at the end and are read by name.
                                                                vals.add(dynamic.getBigDecimal(0));
                                                                // For these two forms sm ends up holding the name
                                                                // from the last row returned.
                                                                if ("ccxws".equals(((TsjsbWriteBackBean) o).getType())) {
                                                                    sm = dynamic.getString("sm");
                                                                    continue;
                                                                } else {
                                                                    if ("yhs".equals(((TsjsbWriteBackBean) o).getType())) {
                                                                        sm = dynamic.getString("ewblname");
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // The sum is zero when nothing was collected; values
                                            // 100, 250.50 and 0 give 350.50. The field named by
                                            // accessfield is written even when no source returned
                                            // rows.
                                            tjsjbRecord.set(accessfield, vals.stream()
                                                    .reduce(BigDecimal.ZERO, BigDecimal::add));
                                            // taxitemname is rewritten after every entry, so it
                                            // holds the latest sm.
                                            tjsjbRecord.set("taxitemname", sm);
                                            // fsl is recomputed after each entry, so its final
                                            // value reflects ynse and yssr as filled by the whole
                                            // group. It is ynse divided by yssr with 4 passed as
                                            // the scale: ynse 130 and yssr 1000 give 0.13. A zero
                                            // yssr yields zero instead of a division.
                                            tjsjbRecord.set("fsl",
                                                    BigDecimal.ZERO
                                                            .compareTo(tjsjbRecord.getBigDecimal("yssr")) !=
                                                            0 ? BigDecimalUtil
                                                            .divideObject(tjsjbRecord
                                                                .getBigDecimal("ynse"), tjsjbRecord
                                                                .getBigDecimal("yssr"), 4) : BigDecimal.ZERO);
                                        }
                                        logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。开始保存对应的统计税金表数据。");
                                        // Saved once per rule number, so a group whose sources all
                                        // returned nothing still saves a record with zero amounts;
                                        // the tax report branch below behaves differently.
                                        SaveServiceHelper.save(new DynamicObject[]{tjsjbRecord});
                                    }
                                    // A bean with matching rules ends here; the log below runs
                                    // only when the rule query returned nothing.
                                    continue;
                                }
                                logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。找不到对应的统计税金取数规则配置。");
                            } else {
                                logger.info("TsjsbWriteBackServiceImpl.startWriteBack()，当前税种为空，跳过此条。改条数据为：" + o
                                        .toString());
                            }
                            continue;
                        }
                    }
                    // Un-audit removes what an audit wrote, regardless of operateType.
                    if ("A".equals(((TsjsbWriteBackBean) o).getBillStatus())) {
                        logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。即将进入反审核删除操作！当前该条数据为 " + o
                                .toString());
                        QFilter deleteQFilter = null;
                        // "ccxws" and "qtsf" rows are keyed by child ids in sbbid, because
                        // handlerWriteBack is called with useParamId "1", so the bean id would not
                        // find them; the shared formno does.
                        if (("ccxws".equals(((TsjsbWriteBackBean) o).getType()))
                                || ("qtsf_tysbb".equals(((TsjsbWriteBackBean) o).getType()))
                                || ("qtsf_fsstysbb".equals(((TsjsbWriteBackBean) o).getType()))) {
                            deleteQFilter = new QFilter("formno", "=", String.valueOf(((TsjsbWriteBackBean) o).getBillno()));
                        } else {
                            deleteQFilter = new QFilter("sbbid", "=", String.valueOf(((TsjsbWriteBackBean) o).getId()));
                        }
                        DeleteServiceHelper.delete("tctb_tjsjb", new QFilter[]{deleteQFilter});
                        continue;
                    } else {
                        logger.info("TsjsbWriteBackServiceImpl"
                                + ".startWriteBack()。当前记录单据状态不为已审核或者反审核，不执行任何操作！");
                        continue;
                    }
                } else {
                    // Tax report beans follow the same rule pipeline with differences: rules are
                    // matched by businesssource instead of type, no payment, item name or formno
                    // is written, and a record is saved only when a source returned rows.
                    if (o instanceof TsjsbTaxReportWriteBackBean) {
                        if ("C".equals(((TsjsbTaxReportWriteBackBean) o).getBillStatus())) {
                            QFilter effectdateQ = new QFilter("effectdate", "<=", ((TsjsbTaxReportWriteBackBean) o).getSkssqq());
                            QFilter invaliddateQ = new QFilter("invaliddate", ">=", ((TsjsbTaxReportWriteBackBean) o).getSkssqz());
                            // businesssource replaces the type filter used for the other bean
                            // class.
                            QFilter businesssourceQ = new QFilter("businesssource", "=", ((TsjsbTaxReportWriteBackBean) o).getBusinesssource());
                            logger.info("TsjsbWriteBackServiceImpl"
                                    + ".startWriteBack()，当前该条数据为：" + o.toString());
                            if (StringUtil.isNotEmpty(((TsjsbTaxReportWriteBackBean) o).getTaxtype())) {
                                QFilter taxtypeQ = new QFilter("group", "=", Long.valueOf(
                                        Long.parseLong(((TsjsbTaxReportWriteBackBean) o).getTaxtype())));
                                logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。开始查询取数表配置。");
                                QFilter[] qfilters = {effectdateQ,invaliddateQ,taxtypeQ,businesssourceQ };
                                DynamicObjectCollection collection = QueryServiceHelper.query(
                                        "tctsa_tjsjb_rule_config",
                                        "number,type,businesssource " + " ," + "entryentity.accessfield as accessfield,"
                                                + "entryentity.datasourcetext as datasourcetext,"
                                                + "entryentity.datasourcejson_tag as datasourcejson_tag,"
                                                + "entryentity.recheck as recheck", qfilters);
                                Map<String, List<DynamicObject>> numberGroups = (Map) collection.stream().collect(
                                        Collectors.groupingBy(s -> s.getString("number")));
                                if (numberGroups != null && numberGroups.size() > 0) {
                                    // The incremental delete filters by sbbid and taxtype only,
                                    // with no type condition.
                                    if ("1".equals(operateType)) {
                                        logger.info("TsjsbWriteBackServiceImpl"
                                                + ".startWriteBack()。查询条件前数据Billno为: "
                                                + ((TsjsbTaxReportWriteBackBean) o).getId() + ",taxtype: "
                                                + ((TsjsbTaxReportWriteBackBean) o).getTaxtype() + ",type: "
                                                + ((TsjsbTaxReportWriteBackBean) o).getTaxtype());
                                        QFilter sbbidQFilter = new QFilter("sbbid", "=", String.valueOf(((TsjsbTaxReportWriteBackBean) o).getId()));
                                        QFilter taxtypeQFilter = new QFilter("taxtype", "=", Long.valueOf(Long.parseLong(((TsjsbTaxReportWriteBackBean) o).getTaxtype())));
                                        logger.info("TsjsbWriteBackServiceImpl"
                                                + ".startWriteBack()。先删除统计税金表数据。删除的数据Billno为: "
                                                + ((TsjsbTaxReportWriteBackBean) o).getId() + ",taxtype: "
                                                + ((TsjsbTaxReportWriteBackBean) o).getTaxtype() + ",type: "
                                                + ((TsjsbTaxReportWriteBackBean) o).getTaxtype());
                                        DeleteServiceHelper.delete("tctb_tjsjb", new QFilter[]{sbbidQFilter, taxtypeQFilter});
                                    }
                                    // Same per-number loop as above, one record per rule number.
                                    Iterator iterator = numberGroups.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<String, List<DynamicObject>> entry = (Map.Entry<String, List<DynamicObject>>) iterator
                                                .next();
                                        // Set when any source of any entry in the group returned
                                        // at least one row; a group with no data at all is not
                                        // saved.
                                        Boolean ishasData = false;
                                        DynamicObject tjsjbRecord = BusinessDataServiceHelper.newDynamicObject("tctb_tjsjb");
                                        tjsjbRecord.set("org", ((TsjsbTaxReportWriteBackBean) o).getOrg());
                                        tjsjbRecord.set("hsorg", ((TsjsbTaxReportWriteBackBean) o).getOrg());
                                        tjsjbRecord.set("skssqq", ((TsjsbTaxReportWriteBackBean) o).getSkssqq());
                                        tjsjbRecord.set("skssqz", ((TsjsbTaxReportWriteBackBean) o).getSkssqz());
                                        tjsjbRecord.set("datatype", ((TsjsbTaxReportWriteBackBean) o).getDatatype());
                                        tjsjbRecord.set("businesssource", ((TsjsbTaxReportWriteBackBean) o).getBusinesssource());
                                        tjsjbRecord.set("taxtype", Long.valueOf(Long.parseLong(((TsjsbTaxReportWriteBackBean) o).getTaxtype())));
                                        tjsjbRecord.set("sbbid", String.valueOf(((TsjsbTaxReportWriteBackBean) o).getId()));
                                        // The tax office always comes from the first tax main
                                        // record of the org here; there is no serial-number path
                                        // for this bean class.
                                        TaxResult<List<DynamicObject>> taxResult = TaxcMainDataServiceHelper.queryTaxcMainByOrgIdsWithNoStatus(Collections.singletonList(((TsjsbTaxReportWriteBackBean) o).getOrg()), TaxationsysMappingEnum.CHN
                                                .getId());
                                        List<DynamicObject> taxResultList = taxResult.getData();
                                        if (EmptyCheckUtils.isNotEmpty(taxResultList) && taxResultList.size() > 0) {
                                            tjsjbRecord.set("taxoffice", Long.valueOf(taxResultList.get(0).getLong("taxoffice.id")));
                                        }
                                        tjsjbRecord.set("taxareagroup", Long.valueOf(1708040530098667520L));
                                        tjsjbRecord.set("taxationsys", Long.valueOf(1L));
                                        // Entries are resolved as in the audited-declaration
                                        // branch, except that no item-name column is added.
                                        Iterator ruleIterator = ((List) entry.getValue()).iterator();
                                        while (ruleIterator.hasNext()) {
                                            DynamicObject dynamicObject = (DynamicObject) ruleIterator.next();
                                            List<BigDecimal> vals = new ArrayList<>(256);
                                            String accessfield = dynamicObject.getString("accessfield");
                                            String datasourcejson_tag = dynamicObject.getString("datasourcejson_tag");
                                            List<Map<String, String>> list = TctsaUtils.parseJson(datasourcejson_tag);
                                            if (null != list && list.size() > 0) {
                                                String datasourcejson = list.get(0).get("datasoucejson");
                                                List<Map<String, String>> mapList = TctsaUtils.parseJson(datasourcejson);
                                                for (Map<String, String> map : mapList) {
                                                    if (null != map) {
                                                        if (EmptyCheckUtils.isEmpty(map.get("tableid"))) {
                                                            continue;
                                                        }
                                                        String tableId = map.get("tableid");
                                                        QFilter tableid = new QFilter("id", "=", Long.parseLong(tableId));
                                                        QFilter[] filters = {tableid};
                                                        DynamicObjectCollection datasourceCollection = QueryServiceHelper.query("tctb_custom_datasource", "name,type,subname as zbsubname,ischild,entryentity.id,entryentity.fieldsubname" + ",entryentity.fieldname" + ",entryentity.orgstate,entryentity.datastate,entryentity.yearstate,entryentity.monthstate", filters);
                                                        List<DynamicObject> fields = new ArrayList<>();
                                                        DynamicObject orgstate = null, datestate = null, yearstate = null, monthstate = null;
                                                        for (DynamicObject d : datasourceCollection) {
                                                            String[] fieldIdArr = map.get("fieldid").split(",");
                                                            for (String field : fieldIdArr) {
                                                                if (d.getString("entryentity.id").equals(field)) {
                                                                    fields.add(d);
                                                                }
                                                            }
                                                            if ("true".equals(d.getString("entryentity.orgstate"))) {
                                                                orgstate = d;
                                                            }
                                                            if ("true".equals(d.getString("entryentity.datastate"))) {
                                                                datestate = d;
                                                            }
                                                            if ("true".equals(d.getString("entryentity.yearstate"))) {
                                                                yearstate = d;
                                                            }
                                                            if ("true".equals(d.getString("entryentity.monthstate"))) {
                                                                monthstate = d;
                                                            }
                                                        }
                                                        if (fields.size() > 0) {
                                                            boolean ischild = fields.get(0).getBoolean("ischild");
                                                            String name = fields.get(0).getString("name");
                                                            String subname = fields.get(0).getString("zbsubname");
                                                            String tabletype = fields.get(0).getString("type");
                                                            if (EmptyCheckUtils.isEmpty(orgstate)) {
                                                                logger.error("orgid = ");
                                                                throw new KDBizException(String.format(ResManager.loadKDString("政策运维 取数表配置出错。 实体名称为%1$s,字表名称为 %2$s 组织字段为空", "TsjsbWriteBackServiceImpl_0", "taxc-tctsa-formplugin", new Object[0]), new Object[]{name,
                                                                        subname}));
                                                            }
                                                            TjsjbFetchSqlService fetchSqlService = TjsjbFetchSqlServiceFactory.factory(ischild, name);
                                                            List<String> selectFieldList = fetchSqlService.findSelectFieldList(ischild, fields, name, subname, map);
                                                            selectFieldList = selectFieldList.stream()
                                                                    .distinct()
                                                                    .collect(Collectors.toList());
                                                            String selectFields = String.join(",", selectFieldList);
                                                            // queryElement receives the bean's own period, tax
                                                            // type and id.
                                                            DynamicObjectCollection dynamicObjects = fetchSqlService.queryElement(((TsjsbTaxReportWriteBackBean) o).getOrg(), map, orgstate, datestate, name, subname, selectFields, tabletype, yearstate, monthstate, ((TsjsbTaxReportWriteBackBean) o).getSkssqq(), ((TsjsbTaxReportWriteBackBean) o).getSkssqz(), ((TsjsbTaxReportWriteBackBean) o).getTaxtype(), ((TsjsbTaxReportWriteBackBean) o).getId());
                                                            // 取不到数据时不保存该条记录
                                                            if (dynamicObjects != null && dynamicObjects.size() > 0) {
                                                                // Rows are summed only when present, and ishasData
                                                                // is set by the first non-empty result.
                                                                Iterator dynamicIterator = dynamicObjects.iterator();
                                                                while (dynamicIterator.hasNext()) {
                                                                    DynamicObject dynamic = (DynamicObject) dynamicIterator.next();
                                                                    vals.add(dynamic.getBigDecimal(0));
                                                                }
                                                                ishasData = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // The field is still written with zero when nothing
                                            // was fetched, but that record is saved only if
                                            // another entry or source set ishasData.
                                            tjsjbRecord.set(accessfield, vals.stream().reduce(BigDecimal.ZERO,
                                                    BigDecimal::add));
                                        }
                                        // Without this check, a rule whose sources are all empty
                                        // would save a record of zeros.
                                        if (ishasData) {
                                            logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。开始保存对应的统计税金表数据。");
                                            SaveServiceHelper.save(new DynamicObject[]{tjsjbRecord});
                                        }
                                    }
                                    continue;
                                }
                                logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。找不到对应的统计税金取数规则配置。");
                            } else {
                                logger.info("TsjsbWriteBackServiceImpl.startWriteBack()，当前税种为空，跳过此条。改条数据为：" + o
                                        .toString());
                            }
                            continue;
                        }
                        // Un-audit deletes by sbbid alone, whatever the tax type.
                        if ("A".equals(((TsjsbTaxReportWriteBackBean) o).getBillStatus())) {
                            logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。即将进入反审核删除操作！当前该条数据为 " + o
                                    .toString());
                            // The id is compared as a string, matching how sbbid was written
                            // above.
                            QFilter deleteQFilter = new QFilter("sbbid", "=", String.valueOf(((TsjsbTaxReportWriteBackBean) o).getId()));
                            DeleteServiceHelper.delete("tctb_tjsjb", new QFilter[]{deleteQFilter});
                            continue;
                        }
                        // Beans in any other status fall through here without changes.
                        logger.info("TsjsbWriteBackServiceImpl"
                                + ".startWriteBack()。当前记录单据状态不为已审核或者反审核，不执行任何操作！");
                    }
                }
            }
        }
    }

    /**
     * Builds rows for one child of a "ccxws" or "qtsf" declaration. id, skssqq, skssqz, ybse and
     * zspm come from the child row, taxtypeId from its mapped tax type, and o is the parent bean,
     * cast to TsjsbWriteBackBean for org, type, bill number and ids. useParamId "1" keys sbbid by
     * the child id, and both callers in this class pass "1". Unlike startWriteBack, the paid
     * amount is read per entry from the pay record's entry lines.
     */
    private static void handlerWriteBack(Long id, Date skssqq, Date skssqz, String type, Long taxtypeId, Object o, BigDecimal ybse, String operateType, String useParamId, String zspm) {
        // Rules are matched against the child's period, not the parent's.
        QFilter effectdateQ = new QFilter("effectdate", "<=", skssqq);
        QFilter invaliddateQ = new QFilter("invaliddate", ">=", skssqz);
        QFilter typeQ = new QFilter("type", "=", type);
        logger.info("TsjsbWriteBackServiceImpl.startWriteBack()，dCollection有数据当前该条数据为：" + o
                .toString());
        QFilter taxtypeQ = new QFilter("group", "=", taxtypeId);
        logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。dCollection有数据开始查询取数表配置。");
        QFilter[] qfilters = {effectdateQ, invaliddateQ, typeQ, taxtypeQ};
        DynamicObjectCollection collection = QueryServiceHelper.query("tctsa_tjsjb_rule_config", "number,type,businesssource " + " ," + "entryentity.accessfield as accessfield," + "entryentity.datasourcetext as datasourcetext," + "entryentity.datasourcejson_tag as datasourcejson_tag," + "entryentity.recheck as recheck", qfilters);
        Map<String, List<DynamicObject>> numberGroups = (Map) collection.stream().collect(Collectors.groupingBy(s -> s.getString("number")));
        if (numberGroups != null && numberGroups.size() > 0) {
            // Incremental mode removes earlier rows of this child before re-inserting them. The
            // delete is keyed the same way as the new rows' sbbid, so rebuilding one child leaves
            // its siblings' rows alone.
            if ("1".equals(operateType)) {
                logger.info("TsjsbWriteBackServiceImpl"
                        + ".startWriteBack()。dCollection有数据查询条件前数据Id为: " + ((TsjsbWriteBackBean) o).getId()
                        + ",taxtype: " + ((TsjsbWriteBackBean) o).getTaxtype() + ",type: "
                        + ((TsjsbWriteBackBean) o).getType());
                QFilter sbbidQFilter = null;
                if ("1".equals(useParamId)) {
                    sbbidQFilter = new QFilter("sbbid", "=", String.valueOf(id));
                } else {
                    sbbidQFilter = new QFilter("sbbid", "=", String.valueOf(((TsjsbWriteBackBean) o).getId()));
                }
                QFilter taxtypeQFilter = new QFilter("taxtype", "=", taxtypeId);
                QFilter typeQFilter = new QFilter("type", "=", ((TsjsbWriteBackBean) o).getType());
                logger.info("TsjsbWriteBackServiceImpl"
                        + ".startWriteBack()。dCollection有数据先删除统计税金表数据。删除的数据Billno为: "
                        + ((TsjsbWriteBackBean) o).getId() + ",taxtype: " + ((TsjsbWriteBackBean) o).getTaxtype() + ",type: "
                        + ((TsjsbWriteBackBean) o).getType());
                DeleteServiceHelper.delete("tctb_tjsjb", new QFilter[]{sbbidQFilter, taxtypeQFilter, typeQFilter});
            }
            Iterator iterator = numberGroups.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<DynamicObject>> entry = (Map.Entry<String, List<DynamicObject>>) iterator.next();
                // One record per rule number, as in startWriteBack.
                DynamicObject tjsjbRecord = BusinessDataServiceHelper.newDynamicObject("tctb_tjsjb");
                tjsjbRecord.set("org", ((TsjsbWriteBackBean) o).getOrg());
                tjsjbRecord.set("hsorg", ((TsjsbWriteBackBean) o).getOrg());
                // The period comes from the child row, so each child gets its own records even
                // though all children share one parent.
                tjsjbRecord.set("skssqq", skssqq);
                tjsjbRecord.set("skssqz", skssqz);
                tjsjbRecord.set("datatype", ((TsjsbWriteBackBean) o).getDatatype());
                tjsjbRecord.set("businesssource", ((TsjsbWriteBackBean) o).getBusinesssource());
                tjsjbRecord.set("type", ((TsjsbWriteBackBean) o).getType());
                tjsjbRecord.set("taxtype", taxtypeId);
                tjsjbRecord.set("sbbid", "1".equals(useParamId) ? String.valueOf(id) : String.valueOf(((TsjsbWriteBackBean) o).getId()));
                tjsjbRecord.set("taxareagroup", Long.valueOf(1708040530098667520L));
                tjsjbRecord.set("taxationsys", Long.valueOf(1L));
                // The tax office is read from "tcvat_nsrxx" by the parent bean id; when no row
                // matches, taxoffice is set to 0 rather than left unset.
                QFilter idQFilter = new QFilter("id", "=", ((TsjsbWriteBackBean) o).getId());
                logger.info("TsjsbWriteBackServiceImpl"
                        + ".startWriteBack()。dCollection有数据numberGroups: " + o.toString());
                DynamicObject nxxDynamic = QueryServiceHelper.queryOne("tcvat_nsrxx", "taxauthority.id as taxofficeid", new QFilter[]{idQFilter});
                tjsjbRecord.set("taxoffice", EmptyCheckUtils.isNotEmpty(nxxDynamic) ? Long.valueOf(nxxDynamic
                        .getLong("taxofficeid")) : Long.valueOf(0L));

                String sm = "";

                // formno carries the parent bill number, which the un-audit branch in
                // startWriteBack uses to remove the rows of all children at once.
                if (("ccxws".equals(((TsjsbWriteBackBean) o).getType())) || ("szys_a".equals(((TsjsbWriteBackBean) o).getType())) || ("qtsf_tysbb".equals(((TsjsbWriteBackBean) o).getType())) || ("qtsf_fsstysbb".equals(((TsjsbWriteBackBean) o).getType()))) {
                    tjsjbRecord.set("formno", String.valueOf(((TsjsbWriteBackBean) o).getBillno()));
                }
                // Entry resolution matches startWriteBack, except that queryElement gets the child
                // id and period, and "qtsf" forms take their item name from zspm.
                Iterator ruleIterator = ((List) entry.getValue()).iterator();
                while (ruleIterator.hasNext()) {
                    DynamicObject dynamicObject = (DynamicObject) ruleIterator.next();
                    List<BigDecimal> vals = new ArrayList<>(256);
                    String accessfield = dynamicObject.getString("accessfield");
                    String datasourcejson_tag = dynamicObject.getString("datasourcejson_tag");
                    List<Map<String, String>> list = TctsaUtils.parseJson(datasourcejson_tag);
                    if (null != list && list.size() > 0) {
                        String datasourcejson = list.get(0).get("datasoucejson");
                        List<Map<String, String>> mapList = TctsaUtils.parseJson(datasourcejson);
                        for (Map<String, String> map : mapList) {
                            if (null != map) {
                                if (EmptyCheckUtils.isEmpty(map.get("tableid"))) {
                                    continue;
                                }
                                String tableId = map.get("tableid");
                                QFilter tableid = new QFilter("id", "=", Long.parseLong(tableId));
                                QFilter[] filters = {tableid};
                                DynamicObjectCollection datasourceCollection = QueryServiceHelper.query("tctb_custom_datasource", "name,type,subname as zbsubname,ischild,entryentity.id,entryentity.fieldsubname" + ",entryentity.fieldname" + ",entryentity.orgstate,entryentity.datastate,entryentity.yearstate,entryentity.monthstate", filters);
                                List<DynamicObject> fields = new ArrayList<>();
                                DynamicObject orgstate = null, datestate = null, yearstate = null, monthstate = null;
                                for (DynamicObject d : datasourceCollection) {
                                    String[] fieldIdArr = map.get("fieldid").split(",");
                                    for (String field : fieldIdArr) {
                                        if (d.getString("entryentity.id").equals(field)) {
                                            fields.add(d);
                                        }
                                    }
                                    if ("true".equals(d.getString("entryentity.orgstate"))) {
                                        orgstate = d;
                                    }
                                    if ("true".equals(d.getString("entryentity.datastate"))) {
                                        datestate = d;
                                    }
                                    if ("true".equals(d.getString("entryentity.yearstate"))) {
                                        yearstate = d;
                                    }
                                    if ("true".equals(d.getString("entryentity.monthstate"))) {
                                        monthstate = d;
                                    }
                                }
                                if (fields.size() > 0) {
                                    boolean ischild = fields.get(0).getBoolean("ischild");
                                    String name = fields.get(0).getString("name");
                                    String subname = fields.get(0).getString("zbsubname");
                                    String tabletype = fields.get(0).getString("type");
                                    if (EmptyCheckUtils.isEmpty(orgstate)) {
                                        logger.error("orgid = ");
                                        throw new KDBizException(String.format(ResManager.loadKDString("政策运维 取数表配置出错。 实体名称为%1$s,字表名称为 %2$s 组织字段为空", "TsjsbWriteBackServiceImpl_0", "taxc-tctsa-formplugin", new Object[0]), new Object[]{name,
                                                subname}));
                                    }
                                    TjsjbFetchSqlService fetchSqlService = TjsjbFetchSqlServiceFactory.factory(ischild, name);
                                    List<String> selectFieldList = fetchSqlService.findSelectFieldList(ischild, fields, name, subname, map);
                                    if ("ccxws".equals(((TsjsbWriteBackBean) o).getType())) {
                                        selectFieldList.add("sm");
                                    } else if (( "yhs".equals(((TsjsbWriteBackBean) o).getType()))) {
                                        selectFieldList.add("ewblname");
                                    }
                                    selectFieldList = selectFieldList.stream().distinct()
                                            .collect(Collectors.toList());
                                    String selectFields = String.join(",", selectFieldList);
                                    // The child id, not the parent id, is passed, so sources are
                                    // queried per child.
                                    DynamicObjectCollection dynamicObjects = fetchSqlService.queryElement(((TsjsbWriteBackBean) o).getOrg(), map, orgstate, datestate, name, subname, selectFields, tabletype, yearstate, monthstate, skssqq, skssqz, ((TsjsbWriteBackBean) o).getTaxtype(), id);
                                    Iterator dynamicIterator = dynamicObjects.iterator();
                                    while (dynamicIterator.hasNext()) {
                                        DynamicObject dynamic = (DynamicObject) dynamicIterator.next();
                                        vals.add(dynamic.getBigDecimal(0));
                                        if ("ccxws".equals(((TsjsbWriteBackBean) o).getType())) {
                                            sm = dynamic.getString("sm");
                                            continue;
                                        } else if (( "yhs".equals(((TsjsbWriteBackBean) o).getType()) )) {
                                            sm = dynamic.getString("ewblname");
                                            continue;
                                        } else if (("qtsf_tysbb".equals(((TsjsbWriteBackBean) o).getType())) || "qtsf_fsstysbb".equals(((TsjsbWriteBackBean) o).getType())) {
                                            sm = zspm;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    tjsjbRecord.set(accessfield, vals.stream().reduce(BigDecimal.ZERO, BigDecimal::add));
                    tjsjbRecord.set("taxitemname", sm);
                    // The paid amount lookup runs after every entry. It reads pay records of the
                    // parent, since sbbid is the parent id here unlike the record's own sbbid,
                    // whose period equals the child's period exactly and whose entry item matches.
                    DynamicObjectCollection payCollection = null;
                    QFilter sbbidQFilter = new QFilter("sbbid", "=", String.valueOf(((TsjsbWriteBackBean) o).getId()));
                    QFilter skssqqQFilter = new QFilter("skssqq", "=", skssqq);
                    QFilter skssqzQFilter = new QFilter("skssqz", "=", skssqz);
                    QFilter smQFilter = null;
                    // With a zspm, the item filter uses the item id mapped from it; otherwise it
                    // uses the item name read from the source rows, so the result depends on sm
                    // having been filled by that point.
                    if (StringUtils.isNotEmpty(zspm)) {
                        smQFilter = new QFilter("entryentity.taxitem", "=", TysbDeclareEnum
                                .gettaxitemIdByzspm(zspm));
                    } else {
                        smQFilter = new QFilter("entryentity.taxitem", "=", sm);
                    }
                    // Each returned row holds one matching entry line with its parent's paydate,
                    // so one pay record can yield several rows.
                    payCollection = QueryServiceHelper.query("bdtaxr_pay_record",
                            "sbbid ,entryentity.sjjemx as sjjemx ,entryentity.yjjemx as yjjemx ,paydate ,id",
                            new QFilter[]{sbbidQFilter, skssqqQFilter, skssqzQFilter, smQFilter});
                    BigDecimal sjjemx = BigDecimal.ZERO;
                    Date paydate = null;
                    if (EmptyCheckUtils.isNotEmpty(payCollection)) {
                        // More than one row for a "ccxws" child: the yjjemx match uses compareTo,
                        // so 120.00 and 120 count as equal. Rows with yjjemx 50 and 120 and a ybse
                        // of 120 pick the second row's sjjemx and paydate, and if no row matches,
                        // zero and null remain.
                        if (payCollection.size() > 1 && ("ccxws".equals(((TsjsbWriteBackBean) o)
                                .getType()))) {
                            // 多条缴款记录时取应缴金额与应补税额相等的第一条
                            Iterator payIterator = payCollection.iterator();
                            while (payIterator.hasNext()) {
                                DynamicObject payRecord = (DynamicObject) payIterator.next();
                                BigDecimal yjjemx = payRecord.getBigDecimal("yjjemx");
                                // Rows with an empty yjjemx are passed over.
                                if (EmptyCheckUtils.isNotEmpty(yjjemx))
                                    if (yjjemx.compareTo(ybse) == 0) {
                                        sjjemx = payRecord.getBigDecimal("sjjemx");
                                        paydate = payRecord.getDate("paydate");
                                        break;
                                    }
                            }
                        } else {
                            // Otherwise only a single row is used; two or more rows for any other
                            // form leave the paid amount at zero and the date null.
                            sjjemx = (payCollection.size() == 1) ? payCollection.get(0).getBigDecimal("sjjemx") : BigDecimal.ZERO;
                            paydate = (payCollection.size() == 1) ? payCollection.get(0).getDate("paydate") : null;
                        }
                    }
                    // Written after each entry, so the record keeps the result of the last lookup
                    // in the group.
                    tjsjbRecord.set("sjsj", sjjemx);
                    tjsjbRecord.set("jkdate", paydate);
                    // Same ratio as in startWriteBack, recomputed after each entry so it reflects
                    // all fields set so far.
                    tjsjbRecord.set("fsl",            BigDecimal.ZERO
                            .compareTo(tjsjbRecord.getBigDecimal("yssr")) !=
                            0 ? BigDecimalUtil
                            .divideObject(tjsjbRecord
                                .getBigDecimal("ynse"), tjsjbRecord
                                .getBigDecimal("yssr"), 4) : BigDecimal.ZERO);
                }
                logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。开始保存对应的统计税金表数据。");
                // Each group is saved separately, even when all its sums are zero.
                SaveServiceHelper.save(new DynamicObject[]{tjsjbRecord});
            }
        } else {
            // No rule matched this child's period, type and tax type, so nothing is deleted or
            // written for it.
            logger.info("TsjsbWriteBackServiceImpl.startWriteBack()。找不到对应的统计税金取数规则配置。");
        }
    }
}
