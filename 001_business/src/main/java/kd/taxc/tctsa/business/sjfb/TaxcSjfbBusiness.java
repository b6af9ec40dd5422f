package kd.taxc.tctsa.business.sjfb;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TaxcSjfbBusiness {
	/**
	 * 按组织和税款所属期查询统计数据
	 */
    public static DynamicObject[] querySjfb(Long orgIds,Date skssqq,Date skssqz) {

        QFilter orgFilter = new QFilter("org", "=", orgIds);
        QFilter startFilter = new QFilter("skssqq", ">=", skssqq);
        QFilter endFilter = new QFilter("skssqz", "<=", skssqz);

        DynamicObject[] dynamicObjectCollection = BusinessDataServiceHelper.load("tctb_tjsjb", "id", new QFilter[]{orgFilter, startFilter, endFilter}, null);
        return dynamicObjectCollection;
    }
    /**
	 * 按组织、日期条件和税种条件查询统计数据
	 */
    public static DynamicObject[] querysjfbByRate(Long orgIds, QFilter dateQf, QFilter taxtype) {

        QFilter orgFilter = new QFilter("org", "=", orgIds);
        
        DynamicObject[] dynamicObjectCollection = BusinessDataServiceHelper.load("tctb_tjsjb", "id", new QFilter[]{orgFilter,dateQf,taxtype}, null);
        return dynamicObjectCollection;
    }

   
}
