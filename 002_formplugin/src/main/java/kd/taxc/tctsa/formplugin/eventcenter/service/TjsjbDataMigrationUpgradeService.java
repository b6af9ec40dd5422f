/*
 * Upgrade hook that rebuilds tax write-back data from bills already in status "C" and hands the
 * result to TsjsbWriteBackServiceImpl.startWriteBack inside a fresh transaction. The incoming
 * selector picks the source. "6" reads tctsa_fixed_filling_query into report beans. Any other
 * value reads tcvat_nsrxx rows of that selector's declaration types into write-back beans,
 * choosing each bean's tax type per row. Any throwable marks the transaction for rollback and is
 * rethrown, so the message is returned only when the write-back finishes.
 */
package kd.taxc.tctsa.formplugin.eventcenter.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.entity.TsjsbTaxReportWriteBackBean;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.enums.TctsaTypeEnum;
import kd.taxc.tctsa.common.enums.TjsjbFetchEnum;
import kd.taxc.tctsa.common.enums.ZzsUpdateEnum;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TsjsbWriteBackServiceImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TjsjbDataMigrationUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(TjsjbDataMigrationUpgradeService.class);

    /**
     * Declaration types that selector "1" splits into one bean per tax type id when the row's
     * taxtypes is "2".
     */
    private static List<String> typeList = Arrays.asList("fjsf", "zzsxgmnsr", "zzsybnsr", "zzsybnsr_ybhz");

    /**
     * Instance state filled on each call and returned to the upgrade framework.
     */
    UpgradeResult result = new UpgradeResult();
    boolean success = true;
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The version argument is passed straight through as the tax type selector.
        result.setLog(doUpgrade(ver));
        result.setSuccess(success);
        return result;
    }

    public static String doUpgrade(String taxTypeSelect) {
        String message;
        // requiresNew runs the migration in its own transaction. Try-with-resources ends it
        // whether the body returns or throws.
        try (TXHandle h = TX.requiresNew()) {
            try {
                logger.info("升级开始执行");
                long start = System.currentTimeMillis();
                if("6".equals(taxTypeSelect)) {
                    QFilter qFilter = new QFilter("billstatus", "=", "C");
                    QFilter[] filters = new QFilter[]{qFilter};
                    DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctsa_fixed_filling_query", "id,taxtype,billstatus,skssqq,skssqz,org,number,billno,fillperiod,tstatus,sbbid", filters);
                    List<TsjsbTaxReportWriteBackBean> tsjsbWBBList = new ArrayList<>(16);
                    for (DynamicObject dynamicObject : dynamicObjects){
                        tsjsbWBBList.add(new TsjsbTaxReportWriteBackBean(dynamicObject.getDate("skssqq"), dynamicObject.getDate("skssqz"), "1",
                                dynamicObject.getLong("org"),dynamicObject.getString("taxtype"),dynamicObject.getLong("id"),dynamicObject.getString("billstatus"),"1",dynamicObject.getString("tstatus"),dynamicObject.getLong("sbbid")));
                    }
                    TsjsbWriteBackServiceImpl.startWriteBack(tsjsbWBBList, "2",null,"2");
                }else {
                    QFilter qFilter = new QFilter("type", "in", Arrays.asList(TjsjbFetchEnum.getDeclarationType(taxTypeSelect)));
                    QFilter billstatusQFilter = new QFilter("billstatus", "=", "C");
                    QFilter[] filters = new QFilter[]{qFilter, billstatusQFilter};
                    List<TsjsbWriteBackBean> tsjsbWBBList = new ArrayList<>(16);
                    // Selecting the entry field flattens the result to one row per entry, so a
                    // bill with several taxtypes entries produces several beans.
                    DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tcvat_nsrxx", "id,type,billstatus,skssqq,skssqz,org,datatype,billno,entryentity.taxtypes as taxtypes,serialno", filters);
                    if (dynamicObjects != null && dynamicObjects.size() > 0) {
                        for (DynamicObject dynamicObject : dynamicObjects) {
                            // Example: type "zzsybnsr" with taxtypes "2" expands through
                            // getAssembleTsjsbWBBList into one bean per id from
                            // getTaxtypeidListByType("1") except 1. Any other row gets a single
                            // bean whose tax type is mapped from its taxtypes code.
                            if ("1".equals(taxTypeSelect)) {
                                if (typeList.contains(dynamicObject.getString("type")) && "2".equals(dynamicObject.getString("taxtypes"))){
                                    getAssembleTsjsbWBBList(dynamicObject, tsjsbWBBList, taxTypeSelect,true);
                                }else {
                                    tsjsbWBBList.add(new TsjsbWriteBackBean(dynamicObject.getDate("skssqq"), dynamicObject.getDate("skssqz"), "0",
                                            dynamicObject.getString("type"), dynamicObject.getLong("org"), ZzsUpdateEnum.getTaxTypeByCode(dynamicObject.getString("taxtypes")), dynamicObject.getLong("id"), dynamicObject.getString("billstatus"), dynamicObject.getString("datatype"), dynamicObject.getString("billno"), BigDecimal.ZERO,"",dynamicObject.getString("serialno")));
                                }
                            } else if ("2".equals(taxTypeSelect)) {
                                // Selector "2" always yields a single bean with tax type "3". The
                                // flag is false and "3" is not "7", so the final branch applies.
                                getAssembleTsjsbWBBList(dynamicObject, tsjsbWBBList,"3",false);
                            } else if ("3".equals(taxTypeSelect)) {
                                // Under selector "3", "ccxws" rows keep tax type "3". Other rows
                                // take the tax type that TctsaTypeEnum maps from their type.
                                if ("ccxws".equals(dynamicObject.getString("type"))){
                                    getAssembleTsjsbWBBList(dynamicObject, tsjsbWBBList, taxTypeSelect,false);
                                }else {
                                    getAssembleTsjsbWBBList(dynamicObject, tsjsbWBBList, TctsaTypeEnum.getTaxTypeByTaxPre(dynamicObject.getString("type")),false);
                                }
                            } else {
                                getAssembleTsjsbWBBList(dynamicObject, tsjsbWBBList, TctsaTypeEnum.getTaxTypeByTaxPre(dynamicObject.getString("type")),false);
                            }
                        }
                    }
                    // Unlike the "6" path, this call passes the tax type id list for the selector
                    // and the mode "1".
                    TsjsbWriteBackServiceImpl.startWriteBack(tsjsbWBBList, "2",TjsjbFetchEnum.getTaxtypeidListByType(taxTypeSelect),"1");
                }
                logger.info("升级总体耗时：" + (System.currentTimeMillis() - start));
                message = ResManager.loadKDString("当前数据升级完毕！", "TjsjbDataMigrationUpgradeService_0", "taxc-tctsa-formplugin", new Object[0]);
            }catch (Throwable e){
                logger.info("the error exception:"+e);
                h.markRollback();
                throw e;
            }
        }
        return message;

    }

    /**
     * 按税种类型生成回写明细
     * @param dynamicObject
     * @param tsjsbWBBList
     */
    private static void getAssembleTsjsbWBBList(DynamicObject dynamicObject, List<TsjsbWriteBackBean> tsjsbWBBList,String taxType,Boolean isZzsOrCcxws) {
        // Expansion happens only when the flag is set and the tax type is "1" or "3". Id 1 is
        // skipped. If the list were [1, 2, 3], this would add beans for "2" and "3" only.
        if (isZzsOrCcxws && ("1".equals(taxType) || "3".equals(taxType))){
            List<Long> typeids = TjsjbFetchEnum.getTaxtypeidListByType(taxType);
            for (Long typeid : typeids){
                if (typeid != 1L) {
                    setTsjsbWBBList(tsjsbWBBList, String.valueOf(typeid), dynamicObject);
                }
            }
        }else if ("7".equals(taxType)){
            List<String> typeList = Arrays.asList("7", "9");
            for (String typeid : typeList){
                setTsjsbWBBList(tsjsbWBBList, typeid, dynamicObject);
            }
        }else {
            setTsjsbWBBList(tsjsbWBBList, taxType, dynamicObject);
        }
    }
    /**
     * Copies the row's period dates, type, org, id, status, datatype, bill number and serial
     * number into the bean, with a zero amount and an empty string.
     */
    private static void setTsjsbWBBList(List<TsjsbWriteBackBean> tsjsbWBBList, String taxType,DynamicObject dynamicObject){
        tsjsbWBBList.add(new TsjsbWriteBackBean(dynamicObject.getDate("skssqq"), dynamicObject.getDate("skssqz"), "0",
                dynamicObject.getString("type"), dynamicObject.getLong("org"), taxType,dynamicObject.getLong("id"), dynamicObject.getString("billstatus"), dynamicObject.getString("datatype"), dynamicObject.getString("billno"), BigDecimal.ZERO,"",dynamicObject.getString("serialno")));
    }

    /**
     * Same bean as setTsjsbWBBList except that the serial number is left empty.
     */
    private static void setTsjsbWBBListOther(List<TsjsbWriteBackBean> tsjsbWBBList, String taxType,DynamicObject dynamicObject){
        tsjsbWBBList.add(new TsjsbWriteBackBean(dynamicObject.getDate("skssqq"), dynamicObject.getDate("skssqz"), "0",
                dynamicObject.getString("type"), dynamicObject.getLong("org"), taxType,dynamicObject.getLong("id"), dynamicObject.getString("billstatus"), dynamicObject.getString("datatype"), dynamicObject.getString("billno"), BigDecimal.ZERO,"",""));
    }
}
