package kd.taxc.tctsa.formplugin.eventcenter.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.taxdeclare.constant.TaxTypeEnum;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;
import kd.taxc.tctsa.common.entity.LdtsWriteBackBean;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.enums.TctsaTypeEnum;
import kd.taxc.tctsa.common.enums.TjsjbFetchEnum;
import kd.taxc.tctsa.common.enums.ZzsUpdateEnum;
import kd.taxc.tctsa.formplugin.eventcenter.impl.LdtsWriteBackServiceImpl;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TyhmxWriteBackServiceImpl;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TyhmxDataMigrationUpgradeService implements IUpgradeService {

    private final static Log logger = LogFactory.getLog(TyhmxDataMigrationUpgradeService.class);
    private static List<String> typeList = Arrays.asList("fjsf", "zzsxgmnsr", "zzsybnsr", "zzsybnsr_ybhz");
    UpgradeResult result = new UpgradeResult();
    boolean success = true;

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The ver argument is passed on as the tax-type selector that doUpgrade branches on.
        result.setLog(doUpgrade(ver));
        result.setSuccess(success);
        return result;
    }

    public static String doUpgrade(String taxTypeSelect){
        // Runs in its own new transaction. Any Throwable marks it for rollback and is rethrown, so
        // either every write-back in this run persists or none does.
        try (final TXHandle txHandle = TX.requiresNew()){
            try {
                logger.info("升级开始执行");
                long start = System.currentTimeMillis();
                if("7".equals(taxTypeSelect)){
                    //返还管理表获取返还类型数据
                    DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("tcvat_tax_refund_manage_a", "id,org,skssqq,skssqz,bqsqthzlldtse,bqsqthclldtse",new QFilter[]{});
                    Map<String,String> declareMap = getDeclareDyo(dynamicObjects);
                    // Collected into a set, so beans that compare equal are written back only
                    // once.
                    Set<LdtsWriteBackBean> ldtsWriteBackBeanList = new HashSet<>();
                    for (DynamicObject item : dynamicObjects) {
                        // The key must be built exactly as getDeclareDyo builds its map keys.
                        // Refund rows with no matching declaration are skipped.
                        String type = declareMap.get(item.getString("org.id") + "_" + item.getString("skssqq") + "_" + item.getString("skssqz"));
                        if(type !=null){
                            LdtsWriteBackBean ldtsBean = new LdtsWriteBackBean();
                            ldtsBean.setEvent("NEW");
                            ldtsBean.setTax("1");
                            ldtsBean.setOrg(item.getLong("org.id"));
                            ldtsBean.setSkssqq(DateUtils.format(item.getDate("skssqq"),"yyyy-MM-dd"));
                            ldtsBean.setSkssqz(DateUtils.format(item.getDate("skssqz"),"yyyy-MM-dd"));
                            ldtsBean.setType(type);
                            ldtsBean.setBqsqthclldtse(item.getBigDecimal("bqsqthclldtse"));
                            ldtsBean.setBqsqthzlldtse(item.getBigDecimal("bqsqthzlldtse"));
                            ldtsWriteBackBeanList.add(ldtsBean);
                        }
                    }
                    LdtsWriteBackServiceImpl.startWriteBack(new ArrayList<>(ldtsWriteBackBeanList));
                } else {
                    QFilter typeQ = new QFilter("type", "in", Arrays.asList(TjsjbFetchEnum.getDeclarationType(taxTypeSelect)));
                    QFilter billstatusQ = new QFilter("billstatus", "=", "C");
                    QFilter[] qfilters = {typeQ, billstatusQ};
                    DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tcvat_nsrxx",
                            "id,type,billstatus,skssqq,skssqz,org,datatype,billno,entryentity.taxtypes as taxtypes,serialno", qfilters);
                    List<TsjsbWriteBackBean> tsjsbWBBList = new ArrayList<>(16);
                    if (dynamicObjects != null && dynamicObjects.size() > 0){
                        for (DynamicObject dynamicObject : dynamicObjects){
                            if("1".equals(taxTypeSelect)){
                                // For selector "1", rows of the listed types whose taxtypes is "2"
                                // become one bean per enjoyment type id other than 1. Every other
                                // row becomes a single bean, with its tax type mapped through
                                // ZzsUpdateEnum.
                                if(typeList.contains(dynamicObject.getString("type")) && "2".equals(dynamicObject.getString("taxtypes"))){
                                    getAssembleTsjsbWBBList(dynamicObject,tsjsbWBBList, taxTypeSelect, true);
                                } else {
                                    tsjsbWBBList.add(new TsjsbWriteBackBean(dynamicObject.getDate("skssqq"),
                                            dynamicObject.getDate("skssqz"),
                                            "0",
                                            dynamicObject.getString("type"),
                                            dynamicObject.getLong("org"),
                                            ZzsUpdateEnum.getTaxTypeByCode(dynamicObject.getString("taxtypes")),
                                            dynamicObject.getLong("id"),
                                            dynamicObject.getString("billstatus"),
                                            dynamicObject.getString("datatype"),
                                            dynamicObject.getString("billno"),
                                            BigDecimal.ZERO,
                                            "",
                                            dynamicObject.getString("serialno")));
                                }
                            } else if ("2".equals(taxTypeSelect)){
                                // Selector "2" always uses type code "3" without expansion, so
                                // each row yields exactly one bean with tax type "3".
                                getAssembleTsjsbWBBList(dynamicObject,tsjsbWBBList, "3", false);
                            } else if ("3".equals(taxTypeSelect)){
                                if("ccxws".equals(dynamicObject.getString("type"))){
                                    getAssembleTsjsbWBBList(dynamicObject,tsjsbWBBList, taxTypeSelect, false);
                                } else {
                                    // If the mapped type code is "7", the row is split into two
                                    // beans, for "7" and "9".
                                    getAssembleTsjsbWBBList(dynamicObject,tsjsbWBBList, TctsaTypeEnum.getTaxTypeByTaxPre(dynamicObject.getString("type")), false);
                                }
                            } else {
                                getAssembleTsjsbWBBList(dynamicObject,tsjsbWBBList, TctsaTypeEnum.getTaxTypeByTaxPre(dynamicObject.getString("type")), false);
                            }
                        }
                    }
                    List<String> billnos = tsjsbWBBList.stream().map(row -> row.getBillno()).collect(Collectors.toList());
                    QFilter qFilter = new QFilter("billno", "in", billnos);
                    DynamicObject[] existObj = BusinessDataServiceHelper.load("tctsa_preferentdetail","org,skssqq,skssqz,taxcategoryid,billno",new QFilter[]{qFilter});
                    // Builds one key per detail row that already exists, in the form
                    // org_skssqq_skssqz_taxtype_billno. Leading zeros are stripped from the tax
                    // category number so that a number such as "07" matches a bean tax type of
                    // "7".
                    Set<String> existIds = Arrays.stream(existObj).map(row -> row.getString("org.id") + "_"
                            + row.getString("skssqq") + "_"
                            + row.getString("skssqz") + "_"
                            + row.getString("taxcategoryid.number").replaceFirst("^0*", "") + "_"
                            + row.getString("billno"))
                            .collect(Collectors.toSet());
                    // Keeps only beans whose key is not among the existing rows, so rerunning the
                    // upgrade does not add them again. Both sides must build the key with the same
                    // field order and string forms, or nothing is filtered out.
                    tsjsbWBBList = tsjsbWBBList.stream().filter(v -> !existIds.contains(v.getOrg() +"_" + v.getSkssqq() +"_" + v.getSkssqz() + "_" +v.getTaxtype() + "_"+ v.getBillno())).collect(Collectors.toList());
                    TyhmxWriteBackServiceImpl.startWriteBack(tsjsbWBBList, "2", TjsjbFetchEnum.getTaxtypeidListByType(taxTypeSelect), "1");
                }
                logger.info("升级总体耗时：" + (System.currentTimeMillis() - start));
                return ResManager.loadKDString("当前数据升级完毕！", "TyhmxDataMigrationUpgradeService_0", "taxc-tctsa-formplugin");
            } catch (Throwable e) {
                logger.info("异常报错", e);
                // The rollback is marked before rethrowing, because closing the handle otherwise
                // completes the transaction with partial writes.
                txHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     * Adds beans for one row. With the flag set and code "1" or "3", it adds one bean per type id
     * except 1. Code "7" adds beans for "7" and "9". Any other code adds a single bean.
     */
    private static void getAssembleTsjsbWBBList(DynamicObject dynamicObject, List<TsjsbWriteBackBean> tsjsbWBBList, String typeCode, Boolean isZzsOrCcxws) {
        if(isZzsOrCcxws &&("1".equals(typeCode) || "3".equals(typeCode))){
            //按类型获取全部享受类型，排除类型1
            List<Long> typeids = TjsjbFetchEnum.getTaxtypeidListByType(typeCode);
            for (Long typeid : typeids) {
                // The Long is unboxed here, so the comparison is by value rather than by
                // reference.
                if(typeid != 1l){
                    setTsjsbWBBList(tsjsbWBBList, String.valueOf(typeid), dynamicObject);
                }
            }
        } else if ("7".equals(typeCode)){
            // 类型7拆分为7和9两条数据
            List<String> typeList = Arrays.asList("7","9");
            for (String typeid : typeList) {
                setTsjsbWBBList(tsjsbWBBList, typeid, dynamicObject);
            }
        } else {
            setTsjsbWBBList(tsjsbWBBList, typeCode, dynamicObject);
        }
    }

    private static void setTsjsbWBBList(List<TsjsbWriteBackBean> tsjsbWBBList, String taxType, DynamicObject dynamicObject) {
        tsjsbWBBList.add(new TsjsbWriteBackBean(dynamicObject.getDate("skssqq"),
                dynamicObject.getDate("skssqz"),
                "0",
                dynamicObject.getString("type"),
                dynamicObject.getLong("org"),
                taxType,
                dynamicObject.getLong("id"),
                dynamicObject.getString("billstatus"),
                dynamicObject.getString("datatype"),
                dynamicObject.getString("billno"),
                BigDecimal.ZERO,
                "",
                dynamicObject.getString("serialno")));
    }

    /**
     * Maps org_skssqq_skssqz to a declaration type. It returns an empty map when the input is
     * empty or nothing matches.
     */
    public static Map<String, String> getDeclareDyo(DynamicObject[] dynamicObjects) {
        if (ObjectUtils.isEmpty(dynamicObjects)) {
            return new HashMap<>();
        }
        // 返还管理表中的属期起
        Set<Date> skssqqSet = Arrays.stream(dynamicObjects).map(v -> v.getDate("skssqq")).collect(Collectors.toSet());
        // 返还管理表中的属期止
        Set<Date> skssqzSet = Arrays.stream(dynamicObjects).map(v -> v.getDate("skssqz")).collect(Collectors.toSet());
        //返还管理表中的组织
        Set<Long> orgSet = Arrays.stream(dynamicObjects).map(v -> v.getLong("org.id")).collect(Collectors.toSet());

        //增值税的申报主表类型
        List<String> typeList = Arrays.stream(TaxTypeEnum.TCVAT.getTemplates()).collect(Collectors.toList());
        // 组织过滤
        QFilter orgidFilter = new QFilter("org", "in", orgSet);
        // 增值税申报主表类型过滤
        QFilter stypeFilter = new QFilter("type", "in", typeList);
        //属期过滤
        QFilter startDataFilter = new QFilter("skssqq", "in", skssqqSet);
        // The org, start and end filters are applied independently, so combinations that appear in
        // no refund row can also be returned. Callers only look up exact keys, so those extra
        // entries are never read.
        QFilter endDataFilter = new QFilter("skssqz", "in", skssqzSet);
        DynamicObjectCollection zzsList = QueryServiceHelper.query("tcvat_zzs_declare_list", "org,type,skssqq,skssqz", new QFilter[]{orgidFilter, startDataFilter, endDataFilter, stypeFilter});
        if (CollectionUtils.isEmpty(zzsList)) {
            return new HashMap<>();
        }
        Map<String, String> returnMap = new HashMap<>();
        // If two declarations share a key, the later row overwrites the earlier one.
        zzsList.stream().forEach(o ->
                returnMap.put(o.getString("org") + "_" + o.getString("skssqq") + "_" + o.getString("skssqz"),
                        o.getString("type")));
        return returnMap;
    }
}
