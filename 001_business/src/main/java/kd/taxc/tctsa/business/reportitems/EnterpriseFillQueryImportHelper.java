/*
 * Validates imported enterprise filling rows against fixed filling items, their assignment plans
 * and the organizations the user may use, and completes the rows that pass. checkOrgAndExist and
 * checkPeriodAndItem are the entry checks. checkPeriodAndItem runs, in order, item existence,
 * enabled state, period match, the date checks of checkData and checkSSQ, and the single-value
 * rule of checkTianbao. Only after all of these pass does it let setFilter write default values
 * into the row JSON. Each failing check logs a localized message at the row's start index, marks
 * it failed and returns false. checkField checks amount precision separately and returns an error
 * text instead of logging.
 */
package kd.taxc.tctsa.business.reportitems;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.taxc.tctsa.common.enums.FillingTypeEnum;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;

/**
 * @Description 企业填报导入 导入引用固定填报辅属性
 */
public class EnterpriseFillQueryImportHelper {
    private static Log logger = LogFactory.getLog(EnterpriseFillQueryImportHelper.class);
    /**
     * Allowed start months for a quarterly period.
     */
    private static final List<Integer> SKSSQQMONTHS = Arrays.asList(1,4,7,10);
    /**
     * Allowed start months for a half-year period.
     */
    private static final List<Integer> HALFMONTHS = Arrays.asList(1,7);
    private static final String NUMBER = "number";
    private static final String ORG_NUMBER = "org.number";
    private static final String AMOUNT = "amount";
    private static final String SXCONTENT = "sxcontent";
    private static final String SYSTEMNAME = "taxc-tctsa-formplugin";
    /**
     * Overwrites the row's status, source, name, tax type and description with fixed values or
     * values from the filling item. The tax type is given as a map naming number as its import
     * property, so it is resolved by number.
     */
    public static void setFilter(JSONObject obj, DynamicObject resultObj){
        //填写状态
        obj.put("billstatus", "B");
        //数据来源
        obj.put("datasource", "0");
        //名称
        obj.put("name",resultObj.get("name"));
        //税种
        Map<String,Object> taxtypeMap = new HashMap<>();
        taxtypeMap.put("importprop",NUMBER);
        taxtypeMap.put(NUMBER, resultObj.get("taxtype.number"));
        taxtypeMap.put("name", resultObj.get("taxtype.name"));
        obj.put("taxtype",taxtypeMap);
        //描述
        obj.put("description",resultObj.get("description"));
    }

    /**
     * 校验填报事项维护的填报类型是否正确
     * @param obj
     * @param data
     * @return
     */
    public static boolean checkTianbao(JSONObject obj, ImportBillData data, ImportLogger logger, String fillingtype){
        //校验填报事项维护的填报类型是否正确（导入字段是否和填报类型一致）
        //三个字段只能填一个字段
        List<String> tianbaoList = new ArrayList<>(3);
        // Exactly one of amount, decimal and text may be non-empty. For example, amount "100" with
        // decimal empty and sxcontent null counts 1 and goes on to the type check.
        tianbaoList.add(obj.getString(AMOUNT));
        tianbaoList.add(obj.getString("decimal"));
        tianbaoList.add(obj.getString(SXCONTENT));
        Long count = tianbaoList.stream().filter(v -> !StringUtils.isEmpty(v)).count();
        if(count == 0){
            logger.log(data.getStartIndex(), ResManager.loadKDString("填报事项必须维护填报金额、填报数值、填报文本一项",
                    "EnterpriseFillQueryImportHelper_0",SYSTEMNAME)).fail();
            return false;
        }else if(count > 1){
            logger.log(data.getStartIndex(), ResManager.loadKDString("填报事项%s，填报类型维护错误，请重新维护。",
                    "EnterpriseFillQueryImportHelper_1",SYSTEMNAME,obj.get(NUMBER))).fail();
            return false;
        }else {
            // With exactly one value present, FillingTypeEnum decides whether it matches the
            // item's filling type.
            if(!FillingTypeEnum.checkFillingType(fillingtype, obj)){
                logger.log(data.getStartIndex(), ResManager.loadKDString("填报事项%s，填报类型维护错误，请重新维护。",
                        "EnterpriseFillQueryImportHelper_1",SYSTEMNAME,obj.get(NUMBER))).fail();
                return false;
            }
        }
        return true;
    }

    /**
     * 校验事项组织是否存在，权限和分配方案
     * @param obj
     * @param data
     * @return
     */
    public static boolean checkOrgAndExist(JSONObject obj, ImportBillData data, ImportLogger logger,Map<String, List<DynamicObject>> assignMap, Set<String> orgSet){
        // The key is item number, underscore, org number, for example "A01_1001"; a null org
        // number is appended as the text "null".
        JSONObject json = (JSONObject)obj.get("org");
        StringBuilder mapkey = new StringBuilder();
        mapkey.append(obj.get(NUMBER));
        mapkey.append("_");
        mapkey.append(json.get(NUMBER));
        //检查导入组织是否包含在组织中（包含权限）
        if(json.get(NUMBER) != null && !orgSet.contains(json.get(NUMBER))){
            logger.log(data.getStartIndex(),
                    ResManager.loadKDString(
                            "请检查%s组织信息，组织是税务组织，纳税主体可用且审核，且该用户有操作权限。",
                            "EnterpriseFillQueryImportHelper_2",SYSTEMNAME,json.get(NUMBER))).fail();
            return false;
        }
        //检查对应组织有无固定填报事项
        boolean hasEnabledPlan = false;
        // One plan entry with status "1" is enough; if every entry for the key has another status,
        // the row fails as disabled.
        if(assignMap.containsKey(mapkey.toString())){
            for(DynamicObject dynamicObject :assignMap.get(mapkey.toString())){
                if ("1".equals(dynamicObject.get("planentity.status"))) {
                    hasEnabledPlan = true;
                    break;
                }
            }
            if(!hasEnabledPlan){
                logger.log(data.getStartIndex(),ResManager.loadKDString("固定事项填报分配方案已禁用，请先启用再引入。",
                        "EnterpriseFillQueryImportHelper_4",SYSTEMNAME)).fail();
                return false;
            }
        }else {
            logger.log(data.getStartIndex(),
                    String.format(ResManager.loadKDString("%1$s税务组织没有%2$s填报事项，请先分配固定填报项。",
                            "EnterpriseFillQueryImportHelper_3",SYSTEMNAME),
                    json.get(NUMBER),obj.get(NUMBER))).fail();
            return false;
        }
        return true;
    }

    /**
     * 校验事项是否存在，事项填报周期是否相同并设置综合的参数
     * @param obj
     * @param data
     * @return
     */
    public static boolean checkPeriodAndItem(JSONObject obj, ImportBillData data, ImportLogger logger,Map<String, List<DynamicObject>> moreObjMap){
        //校验固定填报事项存不存在
        List<DynamicObject> resultObjcol = moreObjMap.get(obj.getString(NUMBER));
        // Only the first item found for the number is used for the later checks.
        if(CollectionUtils.isEmpty(resultObjcol)){
            logger.log(data.getStartIndex(),ResManager.loadKDString("没有填报事项%s，请先设置固定填报项。",
                            "EnterpriseFillQueryImportHelper_5",SYSTEMNAME,obj.get(NUMBER))).fail();
            return false;
        }
        final DynamicObject resultObj = resultObjcol.get(0);
        //校验固定填报事项是否禁用
        if("0".equals(resultObj.get("enable"))){
            logger.log(data.getStartIndex(),ResManager.loadKDString("填报事项%s已禁用，不能引入填报。",
                            "EnterpriseFillQueryImportHelper_6",SYSTEMNAME,obj.get(NUMBER))).fail();
            return false;
        }

        //校验填报的周期和固定填报周期是否相等
        if(!resultObj.get("period").equals(obj.get("fillperiod"))){
            logger.log(data.getStartIndex(),ResManager.loadKDString("填报事项%s录入的填报周期与设置不符，请重新录入。",
                            "EnterpriseFillQueryImportHelper_7",SYSTEMNAME,obj.get(NUMBER))).fail();
            return false;
        }

        //校验数据
        boolean dataFlag = checkData(obj);
        if(!dataFlag){
            logger.log(data.getStartIndex(),ResManager.loadKDString("维护的填报所属期起、止与填报周期不符，请重新维护。",
                            "EnterpriseFillQueryImportHelper_8",SYSTEMNAME)).fail();
            return false;
        }

        //校验填报事项维护的填报类型是否正确
        if(!checkTianbao(obj, data, logger, resultObj.getString("fillingtype"))){
            return false;
        }

        //设置企业填报的信息
        setFilter(obj, resultObj);

        return true;
    }

    /**
     * 校验 填报金额的精度
     * @param obj
     * @return
     */
    public static String checkField(JSONObject obj){
        try{
            if(obj.get(AMOUNT)!=null){
                // Allows at most 13 integer digits and 2 decimals; any exception from reading or
                // checking the amount returns the message, and null means valid.
                BigDecimalUtil.checkPrecision(obj.getBigDecimal(AMOUNT),13,2);
            }
        }catch (Exception e){
            logger.error("填报金额精度错误（15，2）",e);
            return ResManager.loadKDString("“字段”填报金额的值%s格式不正确,要求整数部分不能大于13位,小数部分不能大于2位",
                    "EnterpriseFillQueryImportHelper_9",SYSTEMNAME,obj.get(AMOUNT));
        }
        return null;
    }

    /**
     * 校验起止日期
     * @param obj
     * @return
     */
    private static boolean checkData(JSONObject obj){
        // When both dates are present, the start must be a first day and the end the last day of
        // its month, e.g. 2 to 31 fails and 1 to 30 June passes. The period rule is then applied
        // in every case.
        String skssqzStr= obj.getString("skssqz");
        String skssqqStr = obj.getString("skssqq");
        Date skssqz = DateUtils.stringToDate(skssqzStr);
        Date skssqq = DateUtils.stringToDate(skssqqStr);
        if (null != obj.get("skssqq") && null != obj.get("skssqz")) {
            //校验 填报所属起点起为当期1日
            int day = DateUtils.getDayOfDate(skssqq);
            if (day != 1) {
                return false;
            }
            //校验 填报所属期止为当月最后一日
            Date lastDate = DateUtils.getLastDateOfMonth(skssqz);
            // Compares day numbers because month length varies; for February the end day must
            // equal the last day returned for that month.
            int endDay = DateUtils.getDayOfDate(skssqz);
            int lastDay = DateUtils.getDayOfDate(lastDate);
            if (endDay != lastDay) {
                return false;
            }
        }
        return checkSSQ((String) obj.get("fillperiod"), skssqz, skssqq);
    }

    /**
     * 填报周期与 期起 期止不符：校验所属期起、止日期之间的月份差(需加1) 是否与填报周期一致
     *
     * @param fillperiod 填报周期 1月 2季 3半年 4年
     * @param skssqz     所属期止
     * @param skssqq     所属期起
     * @return true相等 false不相等
     */
    private static boolean checkSSQ(String fillperiod, Date skssqz, Date skssqq) {
        //期起->期止 经过的月份
        int month = DateUtils.getMonthDiff(skssqz, skssqq);
        //期起月份
        int startMonth = DateUtils.getMonthOfDate(skssqq);
        // Codes 1 to 4 need month differences of 0, 2, 5 and 11, e.g. a quarter starting in April
        // and ending in June. Quarter, half-year and year also restrict the start month. Any other
        // code passes without checks.
        switch (fillperiod) {
            case "1"://月
                if (month != 0) {
                    return false;
                }
                break;
            case "2"://季度 期起月份为1.4.7.10
                if (month != 2) {
                    return false;
                }
                if (!SKSSQQMONTHS.contains(startMonth)) {
                    return false;
                }
                break;
            case "3"://半年 1.7
                if (month != 5) {
                    return false;
                }
                if (!HALFMONTHS.contains(startMonth)) {
                    return false;
                }
                break;
            case "4"://年
                if (month != 11) {
                    return false;
                }
                if (startMonth != 1) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }
}
