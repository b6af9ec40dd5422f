/*
 * Loads tctb_tjsjb statistic rows for one organization, returning only their id field, either by a
 * contained period or by caller-built date and tax type filters.
 */
package kd.taxc.tctsa.business.sjfb;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TaxcSjfbBusiness {
	/**
	 * 按组织和税款所属期查询统计数据
	 */
    public static DynamicObject[] querySjfb(Long orgId,Date skssqq,Date skssqz) {

        // Rows must start on or after skssqq and end on or before skssqz.
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter startFilter = new QFilter("skssqq", ">=", skssqq);
        QFilter endFilter = new QFilter("skssqz", "<=", skssqz);

        return BusinessDataServiceHelper.load("tctb_tjsjb", "id", new QFilter[]{orgFilter, startFilter, endFilter}, null);
    }
    /**
	 * 按组织、日期条件和税种条件查询统计数据
	 */
    public static DynamicObject[] querysjfbByRate(Long orgId, QFilter dateQf, QFilter taxtype) {

        // The date and tax type conditions come fully formed from the caller and are simply
        // combined with the organization filter.
        QFilter orgFilter = new QFilter("org", "=", orgId);
        
        return BusinessDataServiceHelper.load("tctb_tjsjb", "id", new QFilter[]{orgFilter,dateQf,taxtype}, null);
    }

   
}
