/*
 * Drives a cockpit home form that keeps a start–end month range and an optional organisation, and
 * asks its grid container to reload when they change. On creation, afterCreateNewData caches the
 * caller's enterType, fills default dates, decides whether the org field shows and then validates
 * and caches the range. Later triggers (the refresh1 toolbar item, edits to the fields, and a
 * refreshFromGridContainer custom event) all end in refreshView. putYearToCache is the gate: the
 * first two triggers refresh only when it accepts the range, and it stores the dates in the page
 * cache as formatted strings.
 */
package kd.taxc.tctsa.formplugin.cockpit;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;

public class GroupCockpitHomePlugin extends AbstractFormPlugin {

    //主表-分户信息表 实体编码
    private static final String TCTSA_SINGLE_ANALYSIS = "tctsa_single_analysis";

    @Override
    public void afterCreateNewData(EventObject e) {
        //记录打开时传过来的参数
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Custom parameters come from whoever opened this form; enterType is optional and is
        // cached only when present.
        Map<String, Object> customParams = formShowParameter.getCustomParams();

        //enterType 为 1 时隐藏组织
        if (EmptyCheckUtils.isNotEmpty(customParams)) {
            Object enterType = customParams.get("enterType");
            if (EmptyCheckUtils.isNotEmpty(enterType)) {
                // Cached as a string because the page cache holds strings; setVisbleOrHide
                // compares it with "1".
                this.getPageCache().put("enterType", String.valueOf(enterType));
            }
        }

        //初始化数据
        initData();

        //设置 组织是否可见
        setVisbleOrHide();
        // Runs after initData so the default dates already exist; the result is ignored because no
        // refresh is needed on creation.
        putYearToCache();
    }

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("toolbarap");

        // The org control is cast to BasedataEdit, so this form expects a single-value basedata
        // field under the key "org".
        BasedataEdit org = (BasedataEdit) this.getView().getControl("org");
        //组织F7选择前过滤
        org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("refresh1".equals(itemKey)) {
            // The grid is refreshed only if the range passes validation; otherwise the user sees a
            // tip and the view stays as it was.
            boolean result = putYearToCache();
            if (result) {
                refreshView();
            }
        }
    }


    private void setVisbleOrHide() {
        if ("1".equals(getPageCache().get("enterType"))) {
            //设置组织为隐藏
            this.getView().setVisible(Boolean.FALSE, "org");
        } else {
            //设置组织为可显示
            this.getView().setVisible(Boolean.TRUE, "org");
            // Runs only in the visible branch, so a hidden org field is never given a default
            // organisation.
            OrgServiceHelper.initMainOrg(this.getView(), true);
        }
    }

    public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent beforeF7SelectEvent) {

        // Delegates filtering of the org selection list to OrgServiceHelper.fseven, with null and
        // "1" as its extra arguments.
        OrgServiceHelper.fseven(beforeF7SelectEvent, null, "1");

    }

    /**
     * 校验开始月份不晚于结束月份
     */
    private boolean validateDate(Date start, Date end) {
        // Both ends are widened to whole months, so dates in the same month always pass. For
        // example, start 20 May and end 3 May give 1 May and 31 May, which is valid, while a start
        // in June against an end in May returns false. If enddate comes back null, the check is
        // skipped and the range is accepted.
        Date enddate = DateUtils.getLastDateOfMonth(end);
        if (null != enddate) {
            Date startdate = DateUtils.getFirstDateOfMonth(start);
            if (startdate.after(enddate)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // 监听属性字段
        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        // Clearing org, startdate or enddate is undone by writing the old value back, which keeps
        // these three fields from ever becoming empty once set. Only the first entry of the change
        // set is inspected.
        if ((name.equals("org") || name.equals("startdate") || name.equals("enddate")) && newValue == null && null != changeData[0].getOldValue()) {
            getModel().setValue(name, changeData[0].getOldValue());
            return;
        }
        // Any other change to null stops here without validation or refresh.
        if (e.getChangeSet()[0].getNewValue() == null) return;
        boolean result = putYearToCache();
        if (result) {
            refreshView();
        }
    }


    private boolean putYearToCache() {
        Date date = (Date) this.getModel().getValue("startdate");
        Date dateend = (Date) this.getModel().getValue("enddate");
        if (EmptyCheckUtils.isEmpty(date) || EmptyCheckUtils.isEmpty(dateend)) {
            this.getView().showTipNotification(ResManager.loadKDString("查询范围起止都不能为空", "GroupCockpitHomePlugin_0", "taxc-tctsa-formplugin", new Object[0]));
            return false;
        }
        boolean result = validateDate(date, dateend);
        if (!result) {
            this.getView().showTipNotification(ResManager.loadKDString("月份选择不符合要求，开始月份不能大于结束月份", "GroupCockpitHomePlugin_1", "taxc-tctsa-formplugin", new Object[0]));
            return false;
        }
        // The earlier emptiness check already returned when date was missing.
        if (date != null) {
            this.getPageCache().put("startdate", DateUtils.format(date));
        } else {
            this.getPageCache().put("startdate", DateUtils.format(new Date()));
        }

        if (dateend != null) {
            this.getPageCache().put("enddate", DateUtils.format(dateend));
        }
        return true;
    }

    /**
     * 刷新gridcontainerap
     */
    private void refreshView() {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> dataMap = new HashMap<>(16);
        String entityId = this.getView().getEntityId();
        // Only the single-analysis entity needs an organisation before reloading; other entities
        // refresh even when org is empty.
        if (TCTSA_SINGLE_ANALYSIS.equals(entityId)) {
            DynamicObject org = (DynamicObject) this.getView().getModel().getValue("org");
            if (org == null) {
                return;
            }
        }
        // Sends an empty parameter map to the grid container's client-side trigger method.
        proxy.invokeControlMethod("gridcontainerap", "trigger", new Object[]{dataMap});
    }


    @Override
    public void customEvent(CustomEventArgs e) {
        if ("refreshFromGridContainer".equals(e.getKey())) {
            // Refreshes without calling putYearToCache, so the grid uses whatever dates were last
            // cached.
            refreshView();
        }
    }

    private void initData() {
        //初始化查询日期范围
        this.getModel().setValue("startdate", DateUtils.getFirstDateOfYear(new Date()));
        this.getModel().setValue("enddate", DateUtils.getLastDateOfMonth2(new Date()));
    }

}
