/*
 * Supports the tax statistics report view. It opens declaration pages for a clicked row, choosing
 * a read-only view for declared data and an edit page otherwise. For read-only views it serializes
 * a DeclareRequestModel into the custom parameters under "declareRequestData". It also builds a
 * readable summary of the current filter values, lists hidden report fields and gives default
 * organization ids from the user's permissions. The customParams map passed in is changed in place
 * before a form is shown.
 */
package kd.taxc.tctsa.business.statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.IReportView;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.tctsa.common.constant.DeclareConstant;
import kd.taxc.tctsa.common.entity.DeclareRequestModel;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.PermissionUtils;
import kd.taxc.tctsa.common.util.StringUtil;

import org.apache.commons.lang.StringUtils;

public class TaxStatisticsRptHelper {

    private static final String ORGID_KEY = "orgid";

    /**
     * Opens tcwat_declare_home in a new main tab with the caller's parameters unchanged.
     */
    public static void  showDeclarePageSZYS(Map<String,Object> customParams ,IReportView view) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("tcwat_declare_home");
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(param);
    }

    /**
     * Declared data, or dataType "2", opens read-only. dataType "2" with billstatus "A" uses the
     * import edit form, and other read-only cases use the template's show page. Both carry a read
     * request built from the row.
     */
    public static void showDeclarePageCCXWS(String type, FormShowParameter param,  Map<String,Object> customParams,  String billstatus,String declarestatus,String dataType,DynamicObject object ,IReportView view) {
        TemplateEnum templateEnum = TemplateEnum.getEnumByDeclareType(type);
        if("declared".equals(declarestatus) || "2".equals(dataType)){//已申报
            if("2".equals(dataType) && "A".equals(billstatus)){
                param.setFormId("tcret_declare_import_edit");
            }else{
                param.setFormId(templateEnum.getDeclareShowPage());
            }
            param.setCaption(TemplateTypeConstant.getNsrtypemap().get(type) + DeclareConstant.getDeclaredDatdCn());
            DeclareRequestModel requestModel = new DeclareRequestModel();
            // The "orgid" parameter must be a numeric String here, since it is cast and then
            // parsed; "maindataid" must be non-null because toString is called on it.
            requestModel.setOrgId(Long.parseLong((String)customParams.get(ORGID_KEY)));
            requestModel.setTemplateType("ccxws");
            requestModel.setId(object.getLong("id"));
            requestModel.setSkssqq(DateUtils.format(object.getDate("skssqq")));
            requestModel.setSkssqz(DateUtils.format(object.getDate("skssqz")));
            requestModel.setOperation("read");
            requestModel.setRefresh(false);
            requestModel.addBusinessValue("declaremonth", (String)customParams.get("skssqq"));
            requestModel.addBusinessValue("maindataid", customParams.get("maindataid").toString());
            String templateid = object.getString("templateid");
            // The template id is set only when the row holds a non-empty value.
            if(StringUtil.isNotEmpty(templateid)){
                requestModel.setTemplateId(Long.valueOf(templateid));
            }
            // Stored in the caller's map, so the same map passed to setCustomParams below carries
            // the request.
            customParams.put("declareRequestData", SerializationUtils.toJsonString(requestModel));
        }else{
            param.setFormId(templateEnum.getDeclarePage());
        }
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(param);
    }

    /**
     * Same page choice as showDeclarePageCCXWS but decided on declarestatus alone and without
     * building a request model.
     */
    public static void  showDeclarePage(String type, FormShowParameter param,Map<String,Object> customParams,String billstatus,String declarestatus, IReportView view) {
        TemplateEnum templateEnum = TemplateEnum.getEnumByDeclareType(type);
        if("declared".equals(declarestatus)){
            param.setFormId(templateEnum.getDeclareShowPage());
            param.setCaption(TemplateTypeConstant.getNsrtypemap().get(type) + DeclareConstant.getDeclaredDatdCn());
        }else{
            param.setFormId(templateEnum.getDeclarePage());
        }
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(param);
    }

    /**
     * Produces text such as "Org: A;  Period: S - E". Each non-empty value is shown as its label
     * and value, and pairs are joined by ";  ". The "enddate" value is appended after " - " with
     * no label, so it should follow the start field. A missing control discards the partial text
     * and returns null.
     */
    public static String formatShowFilterString(List<String> fields, IDataModel model, IReportView view) {
        StringBuilder msg = new StringBuilder();
        BindingContext bindingContext = new BindingContext(model.getDataEntity());
        for (String field : fields) {
            FieldEdit fieldEdit  = view.getControl(field);
            if(fieldEdit == null){
                return null;
            }
            Object value =  fieldEdit.getBindingValue(bindingContext);
            Object valDesc = getValueDesc(value, fieldEdit.getProperty());
            if (valDesc != null && StringUtils.isNotEmpty(valDesc.toString())) {
                if("enddate".equals(field)){
                    msg.append(" - ").append(valDesc);
                }else{
                    // The separator is added only between entries, never before the first.
                    if (msg.length() > 0) {
                        msg.append(";  ");
                    }
                    msg.append(fieldEdit.getProperty().getDisplayName()).append(':').append(' ').append(valDesc);
                }
            }
        }
        return msg.toString();
    }

    /**
     * Converts a bound value to display text, and returns "" for null.
     */
    private static Object getValueDesc(Object value, IDataEntityProperty prop) {
        Object valDesc = "";
        if (value == null) {// 值为空，直接返回
            return valDesc;
        }
        if (prop instanceof BasedataProp || prop instanceof MulBasedataProp) {// 基础资料/多基础资料
            // Multi-value base data arrives as a list of arrays whose second element is the
            // display name. Empty names are dropped and the rest are joined with ";".
            if(value instanceof ArrayList){
                List<String> valueDescList = new ArrayList<>();
                for(Object valueArray : (List)value){
                    Object[] valArray = (Object[])valueArray;
                    String newValueDesc = null;
                    if (valArray.length >= 2) {
                        newValueDesc = valArray[1] == null ? "" : valArray[1].toString();
                    }
                    if (kd.bos.util.StringUtils.isNotEmpty(newValueDesc)) {
                        valueDescList.add(newValueDesc);
                    }
                }
                valDesc = String.join(";", valueDescList);
            } else{
                Object[] valArray = (Object[])value;
                // An array shorter than two elements leaves the description as "".
                if (valArray.length >= 2) {
                    valDesc = valArray[1] == null ? "" : valArray[1].toString();
                }
            }
        } else if (prop instanceof ComboProp) {// 下拉列表
            valDesc = ((ComboProp) prop).getItemByName(value.toString());
        } else if (prop instanceof DateProp || prop instanceof DateTimeProp) {// 日期
            // The value must be a date String; it is reparsed and shown with month precision only.
            valDesc = DateUtils.format(DateUtils.stringToDate((String) value), "yyyy-MM");
        } else if (prop instanceof BooleanProp) {// 布尔
            // Booleans become the localized yes or no text.
            valDesc = Boolean.parseBoolean(value.toString()) ? ResManager.loadKDString("是", "TaxStatisticsRptHelper_0", "taxc-tctsa-business", new Object[0]) : ResManager.loadKDString("否", "TaxStatisticsRptHelper_1", "taxc-tctsa-business", new Object[0]);
        } else {
            valDesc = value;
        }
        return valDesc;
    }

    /**
     * Builds a new mutable set of eight field names on each call, so callers may change it without
     * affecting later calls.
     */
    public static Set<String> getUnVisibleFields() {
        Set<String> result = new HashSet<>();
        result.addAll(Arrays.asList("type3", "managareas2", "industryname2", "bizsegmentname2", "orgid", "area2", "issumline", "type"));
        return result;
    }

    /**
     * Returns the permitted organization ids only when the user lacks all-organization permission;
     * with full permission it returns null, which callers must treat as that case.
     */
    public static  List<Long> getDefaultOrgIds(IReportView view){
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(view);
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            return hasPermOrgResult.getHasPermOrgs();
        }
        return null;
    }

    /**
     * Does nothing when nsrxx is null; otherwise it serializes a read request into customParams
     * under "declareRequestData". Here "orgid" is read through toString, so any non-null value
     * with a numeric text works.
     */
    public static void setDeclareRequestDataTctsa(DynamicObject nsrxx,Map<String,Object> customParams,String sbbnocol) {
        if(nsrxx != null){
            DeclareRequestModel requestModel = new DeclareRequestModel();
            requestModel.setId(nsrxx.getLong("id"));
            requestModel.setTemplateId(nsrxx.getLong("templateid"));
            requestModel.setOrgId(Long.parseLong(customParams.get(ORGID_KEY).toString()));
            requestModel.setBillNo(nsrxx.getString("billno"));
            requestModel.setTemplateType(nsrxx.getString("type"));
            requestModel.setSkssqq(DateUtils.format(nsrxx.getDate("skssqq")));
            requestModel.setSkssqz(DateUtils.format(nsrxx.getDate("skssqz")));
            requestModel.setOperation("read");
            DynamicObjectType dynamicObjectType = nsrxx.getDynamicObjectType();
            Map<String, Object> extendParams=new HashMap<>();
            // declaredate and taxauthority are added only when the row's type defines those
            // properties, so rows of other entities still serialize.
            if (Objects.nonNull(dynamicObjectType.getProperty("declaredate"))){
                String declaredate=DateUtils.format(nsrxx.getDate("declaredate"));
                requestModel.addBusinessValue("declaremonth", declaredate);
                extendParams.put("declaredate",declaredate);
            }
            if (Objects.nonNull(dynamicObjectType.getProperty("taxauthority"))){
                // A non-empty sbbnocol means taxauthority is read as a plain long. Otherwise it is
                // read as a reference object and its id is taken.
                Long taxauthority=kd.bos.dataentity.utils.StringUtils.isNotEmpty(sbbnocol)?nsrxx.getLong("taxauthority"): nsrxx.getDynamicObject("taxauthority").getLong("id");
                extendParams.put("taxauthority",taxauthority);
            }
            requestModel.setExtendParams(extendParams);
            customParams.put("declareRequestData", SerializationUtils.toJsonString(requestModel));
        }
    }
}
