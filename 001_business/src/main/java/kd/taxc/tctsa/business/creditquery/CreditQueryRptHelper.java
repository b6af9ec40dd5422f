/*
 * Sets up the credit-rating report's filter panel and settings: it switches the year and
 * downgrade-query filters by whether one or several organizations are chosen, lists the columns to
 * hide in each downgrade mode, and finds the organizations the current user may query. All methods
 * are static and share no state.
 */
package kd.taxc.tctsa.business.creditquery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.IReportView;
import kd.taxc.tctsa.common.util.PermissionUtils;
import kd.taxc.tctsa.common.util.TreeUtils;

public class CreditQueryRptHelper {


    /**
     * Exactly one org locks yearfield1 to the all-years text and turns demotequery off; any other
     * size, zero included, restores the year picker and clears yearfield1. A value that is not a
     * DynamicObjectCollection changes nothing.
     */
    public static void handlerOrgCollectionVisible(Object schemeCollection, IReportView view,IDataModel model) {
        if (schemeCollection instanceof DynamicObjectCollection){
            if (((DynamicObjectCollection)schemeCollection).size()==1){//单组织下 隐藏查询区间 显示“全部年度”

                view.setVisible(Boolean.FALSE,new String[]{"demotequery"});
                view.setVisible(Boolean.TRUE,new String[]{"yearfield1"});
                view.setVisible(Boolean.FALSE,new String[]{"yearfield"});
                view.setVisible(Boolean.TRUE, new String[]{"creditlevel1"});
                model.setValue("yearfield1", ResManager.loadKDString("全部年度", "CreditQueryRptHelper_0", "taxc-tctsa-business", new Object[0]));
                view.setEnable(Boolean.FALSE,new String[]{"yearfield1"});
                model.setValue("demotequery",false);
            }else{
                view.setVisible(Boolean.TRUE,new String[]{"demotequery"});
                view.setVisible(Boolean.FALSE,new String[]{"yearfield1"});
                view.setVisible(Boolean.TRUE,new String[]{"yearfield"});
                view.setVisible(Boolean.TRUE, new String[]{"creditlevel1"});
                model.setValue("yearfield1",null);
            }
        }
    }

    /**
     * 根据降档标准 获取默认 需要隐藏的字段
     */
    public static Set<String> getUnVisibleFields(Boolean dimension) {
        Set<String> result = new HashSet<>();
        // dimension is unboxed, so null throws; issumline and both mapping columns are hidden
        // either way, and false also hides the downgrade range columns.
        if (dimension){
            result.addAll(Arrays.asList("remark","issumline","levelmapp","demotemapp"));
        }else {
            result.addAll(Arrays.asList("demoterange1","rangeyear","rangelevel","rangescore","issumline","levelmapp","demotemapp"));
        }

        return result;
    }

    public static List<Long> getOrgListHasPermission(IReportView view) {
        List<Long> orgIds = new ArrayList<>();
        // 查询当前用户有报表权限的组织
        HasPermOrgResult hasPermOrgs = PermissionUtils.getAllPermOrgs(view);
        List<Long> orgidList = TreeUtils.queryOrgListHasPermission(hasPermOrgs);
        // An empty result is replaced by a new empty list; otherwise the list from TreeUtils is
        // returned itself.
        if (CollectionUtils.isEmpty(orgidList)) {
            return orgIds;
        }

        return orgidList;
    }
}
