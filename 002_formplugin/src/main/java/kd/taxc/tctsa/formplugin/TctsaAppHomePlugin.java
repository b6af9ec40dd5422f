/*
 * Home page that holds the reporting period for the cards under gridcontainerap. It defaults the
 * period to the start of the year through today and checks month order whenever a date changes.
 * Valid dates are cached as formatted strings in the page cache and then the container is told to
 * refresh. An invalid change is rolled back to the old value.
 */
package kd.taxc.tctsa.formplugin;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.tctsa.common.util.DateUtils;

public class TctsaAppHomePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        Date startDate = DateUtils.getFirstDateOfYear(new Date());//年初月份
        this.getModel().setValue("startdate", startDate);
        this.getModel().setValue("enddate",new Date());
        // Caches the defaults at once so child cards can read startdate and enddate on first load.
        this.putYearToCache();
    }

    /**
     * 验证起始年月是否大于结束年月，年月都是从页面上获取
     * @param start 起始年月
     * @param end 结束年月
     */
    private boolean validateDate(Date start, Date end) {
        // The check works at month level, with start moved to its month's first day and end to its
        // last, so a range within one month is always valid. If either date is null the range
        // counts as valid.
        Date enddate = DateUtils.getLastDateOfMonth(end);
        if(null != enddate && null != start){//都不为null
            Date startdate = DateUtils.getFirstDateOfMonth(start);
            if(startdate.after(enddate)) //开始年月大于结束年月
                return false;
        }
        return true;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Clearing a field, or having either date empty, leaves cache and view unchanged.
        if(e.getChangeSet()[0].getNewValue() == null){ return; }
        Date date=(Date) getModel().getValue("startdate");
        Date dateend=(Date) getModel().getValue("enddate");
        if (date==null || dateend==null) {return;}
        boolean result = this.putYearToCache();
        if(result){
            this.refreshView();
        }else{
            // On an invalid range the changed field is set back to its previous value.
            ChangeData[] valueSet = e.getChangeSet();
            Object propValue = valueSet[0].getOldValue();
            String propName = e.getProperty().getName();
            this.getModel().setValue(propName, propValue);
        }
    }

    /**
     * 年度放到缓存
     * @return 返回是否符合规则
     */
    private boolean putYearToCache(){
        Date date=(Date) getModel().getValue("startdate");
        Date dateend=(Date) getModel().getValue("enddate");
        boolean result = this.validateDate(date, dateend);
        if(!result) {
            this.getView().showTipNotification(ResManager.loadKDString(
                    "月份选择不符合要求，开始月份不能大于结束月份","TctsaAppHomePlugin_0",
                    "taxc-tctsa-formplugin",new Object[0]));
            return false;
        }
        // A missing start date falls back to today, and a missing end date leaves any earlier
        // cached enddate in place.
        if(date != null) {
            this.getPageCache().put("startdate", DateUtils.format(date));
        } else {
            this.getPageCache().put("startdate",DateUtils.format(new Date()));
        }
        if(dateend != null) {
            this.getPageCache().put("enddate", DateUtils.format(dateend));
        }
        return true;
    }

    /**
     * 刷新界面，刷新gridcontainer下面的控件
     */
    private void refreshView(){
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> dataMap = new HashMap<>();
        // Calls the client-side trigger method of gridcontainerap with an empty map, so its child
        // controls reload.
        proxy.invokeControlMethod("gridcontainerap", "trigger", new Object[] { dataMap });
    }

    /**
     * 自定义事件
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        // Child controls can request the same refresh by raising refreshFromGridContainer.
        if ("refreshFromGridContainer".equals(e.getKey())){
            this.refreshView();
        }
    }
}
