/*
 * Carries the request parameters for opening a declaration form page: the record, org and template
 * ids, the period as text, an operation name, a refresh flag and two open-ended maps for extra
 * values. Both maps start as empty HashMaps, so addBusinessValue works on a new instance. The map
 * setters can replace those maps with null or with another caller's map.
 */
package kd.taxc.tctsa.common.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 打开申报表页面的请求参数（序列化为 JSON，放入 customParam "declareRequestData"）
 */
public class DeclareRequestModel {

    private Long id;
    private Long orgId;
    private String templateType;
    private Long templateId;
    private String billNo;
    private String skssqq;
    private String skssqz;
    private String operation;
    /**
     * refresh is a primitive boolean, so it reads false when it was never set.
     */
    private boolean refresh;
    /**
     * Values are typed Object, so anything placed here must be something the component that
     * converts this model can handle.
     */
    private Map<String, Object> extendParams = new HashMap<>();
    private Map<String, String> businessValue = new HashMap<>();

    public DeclareRequestModel() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(Map<String, Object> extendParams) {
        // Stores the caller's map itself, so later changes the caller makes to that map show
        // through getExtendParams.
        this.extendParams = extendParams;
    }

    public Map<String, String> getBusinessValue() {
        return businessValue;
    }

    public void setBusinessValue(Map<String, String> businessValue) {
        // Replaces the initial empty map; passing null makes a later addBusinessValue throw
        // NullPointerException.
        this.businessValue = businessValue;
    }

    /**
     * 添加一项业务值（如 declaremonth、maindataid）
     */
    public void addBusinessValue(String key, String value) {
        // Writes into whichever map is currently held; putting a key again overwrites its earlier
        // value, and HashMap accepts a null key or value.
        businessValue.put(key, value);
    }
}
