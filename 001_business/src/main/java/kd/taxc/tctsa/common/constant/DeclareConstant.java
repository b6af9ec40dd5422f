/*
 * Supplies the localized suffix that is appended to a declared form's title, loaded through
 * ResManager so it follows the current language.
 */
package kd.taxc.tctsa.common.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * 申报相关常量
 */
public class DeclareConstant {

    /**
     * 已申报申报表查看页面标题的后缀，接在申报表名称之后
     */
    public static String getDeclaredDatdCn() {
        return ResManager.loadKDString("(已申报)", "DeclareConstant_0", "taxc-tctsa-common", new Object[0]);
    }
}
