/*
 * Parses a JSON array of write-back beans, then runs the tax-statistics write-back followed by the
 * discount-detail write-back over the same list. Both are called with "1" and two null arguments.
 */
package kd.taxc.tctsa.formplugin.eventcenter;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TsjsbWriteBackServiceImpl;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TyhmxWriteBackServiceImpl;

/**
 * 业务服务 TjsjbWriteBack：申报、缴款消息回写统计税金表与优惠明细表（逐条先删后增，反审核删除）
 */
public class TjsjbWriteBackService {

    public void executorTjsjbWriteBack(String data) {
        List<TsjsbWriteBackBean> beans = JSON.parseArray(data, TsjsbWriteBackBean.class);
        TsjsbWriteBackServiceImpl.startWriteBack(beans, "1", null, null);
        // Runs only if the first write-back returned without throwing.
        TyhmxWriteBackServiceImpl.startWriteBack(beans, "1", null, null);
    }
}
