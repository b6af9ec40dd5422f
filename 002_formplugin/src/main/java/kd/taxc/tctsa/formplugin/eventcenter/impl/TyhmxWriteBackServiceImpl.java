/*
 * Passes each TsjsbWriteBackBean in a raw list, together with the selected tax type, to
 * TyhmxHelper; elements of any other type are skipped.
 */
package kd.taxc.tctsa.formplugin.eventcenter.impl;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.formplugin.helper.TyhmxHelper;

public class TyhmxWriteBackServiceImpl {

    private static Log logger = LogFactory.getLog(TyhmxWriteBackServiceImpl.class);

    // 批量回写
    public static void startWriteBack(List beans, String taxtypeselect, List<Long> ids, String caljson) {

        // A null or empty list does nothing.
        if (beans != null && beans.size() > 0) {
            for (Object tsjsbWriteBackBean : beans) {
                if (tsjsbWriteBackBean instanceof TsjsbWriteBackBean) {
                    TyhmxHelper.inTsjsbWriteBackBean(tsjsbWriteBackBean, taxtypeselect);
                }
            }
        }

    }

}
