/*
 * Edits a rule record of the data-fetch configuration. Saving is refused when the effective date
 * is after the invalid date, or when another record with the same group, business source, type and
 * tax item name has a validity period that overlaps this one. Changing either of the two tax-item
 * fields loads its sub-items from the matching rate entity into the taxitemsname combo. Clicking
 * the operation column of the entry grid opens a modal config page with the row's current values.
 * Its close callback, keyed by column and row, writes the returned values back into that same row.
 */
package kd.taxc.tctsa.formplugin.tjsjconfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.util.StringUtil;

/**
 * @description: 取数配置规则编辑插件
 */
public class TjsjbConfigRuleEditPlugin extends AbstractFormPlugin implements CellClickListener {

    /**
     * 取数逻辑分录key
     */
    private static final String ENTRYENTITY = "entryentity";

    /**
     * 取数逻辑操作列key
     */
    private static final String OPERATIONCOLUMNAP = "operationcolumnap";

    /**
     * 取数配置页面formid
     */
    private static final String TCTSA_TJSJB_DATAS_CONFIG = "tctsa_tjsjb_datas_config";

    /**
     * 税目字段fcstaxitems
     */
    private static final String FCSTAXITEMS = "fcstaxitems";

    /**
     * 税目字段yhstaxitems
     */
    private static final String YHSTAXITEMS = "yhstaxitems";

    /**
     * fcstaxitems对应的税目税率实体
     */
    private static final String TPO_TCRET_TAXRATE = "tpo_tcret_taxrate";

    /**
     * yhstaxitems对应的税目税率实体
     */
    private static final String TPO_TCSD_TAXRATE = "tpo_tcsd_taxrate";


    /**
     * 注册监听器
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("toolbarap");
        EntryGrid entry = this.getView().getControl(ENTRYENTITY);
        if ( null != entry){
            // The grid may be absent from the view, so the cell listener is only added when the
            // control exists.
            entry.addCellClickListener(this);
        }
    }

    /**
     * 执行操作前处理事件
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        //如果是保存操作
        if (args.getSource() instanceof  Save){
            //判断所属分组、所属业务编码、有效期是否与已有的有重叠时间
            long taxgroup = ((DynamicObject) getModel().getValue("group")).getLong("id");
            String businesssource = getModel().getValue("businesssource").toString();
            // 用于增加针对类型的过滤条件
            String type = null;
            // When type is empty, type stays null and the filter below compares the stored type
            // against null.
            if (getModel().getValue("type") != null){
                type = ((DynamicObject) getModel().getValue("type")).getString("id");
            }
            // 用于增加针对税目编码的过滤条件
            String taxitemsname = "";
            // An empty tax item name is matched as an empty string, not as null.
            if (getModel().getValue("taxitemsname") != null){
                taxitemsname = getModel().getValue("taxitemsname").toString();
            }
            QFilter groupQ = new QFilter("group", "=", taxgroup);
            QFilter businesssourceQ = new QFilter("businesssource", "=", businesssource);
            QFilter typeQ = new QFilter("type", "=", type);
            QFilter taxitemsnameQ = new QFilter("taxitemsname", "=", taxitemsname);
            // The current record's own id is excluded, so saving an existing record does not find
            // itself as a conflict.
            Long idObj = (Long) this.getView().getModel().getValue("id");
            QFilter idObjQ =  new QFilter("id", "!=", idObj);
            //判断生效日期应早于失效日期
            Date startdate = (Date) getModel().getValue("effectdate");
            Date enddate = (Date) getModel().getValue("invaliddate");
            if (enddate != null && startdate != null){
                // Only a start strictly later than the end is rejected; equal dates are allowed as
                // a one-day range.
                if (startdate.compareTo(enddate) >0){
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("失效日期不能早于生效日期", "TjsjbConfigRuleEditPlugin_0", "taxc-tctsa-formplugin", new Object[0]));
                    return;
                }
            }
            // The four range filters cover how an existing record can meet the new range: its end
            // falls inside, it lies fully inside, it covers the whole range, or its start falls
            // inside. For example, with a new range of day 10 to day 20 and an existing record of
            // day 15 to day 30, the start 15 falls in 10..20, so effectInRangeQ matches.
            QFilter invalidInRangeQ = new QFilter("invaliddate", ">=", startdate);
            invalidInRangeQ = invalidInRangeQ.and(new QFilter("invaliddate", "<=", enddate)) ;
            QFilter withinRangeQ = new QFilter("effectdate", ">=", startdate);
            withinRangeQ = withinRangeQ.and(new QFilter("invaliddate", "<=", enddate)) ;
            QFilter coversRangeQ = new QFilter("effectdate", "<=", startdate);
            coversRangeQ = coversRangeQ.and(new QFilter("invaliddate", ">=", enddate)) ;
            QFilter effectInRangeQ = new QFilter("effectdate", ">=", startdate);
            effectInRangeQ = effectInRangeQ.and(new QFilter("effectdate", "<=", enddate)) ;
            // 失效日期为空视为长期有效
            QFilter openQ = new QFilter("invaliddate", "is null", null);
            // With no end date the new rule is open-ended, so it overlaps any record that ends on
            // or after its start, or has no end. With an end date, an open-ended record conflicts
            // only if it starts on or before that end.
            QFilter dateQ = enddate == null ? new QFilter("invaliddate", ">=", startdate).or(openQ)
                    : invalidInRangeQ.or(withinRangeQ).or(coversRangeQ).or(effectInRangeQ).or(openQ.and(new QFilter("effectdate", "<=", enddate)));
            // All conditions are ANDed, so a conflict needs the same group, type, tax item name
            // and business source, a different id, and overlapping dates.
            QFilter allfilter = groupQ;
            allfilter = allfilter.and(typeQ);
            allfilter = allfilter.and(taxitemsnameQ);
            allfilter = allfilter.and(businesssourceQ);
            allfilter = allfilter.and(idObjQ);
            allfilter = allfilter.and(dateQ);
            // Only ids are fetched, because the number of rows found is all that matters; any row
            // cancels the save.
            DynamicObjectCollection collection = QueryServiceHelper.query("tctsa_tjsjb_rule_config", "id", new QFilter[]{allfilter});
            if (null != collection && collection.size() > 0){
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("该条数据有效期与现有数据存在重合时间。", "TjsjbConfigRuleEditPlugin_1", "taxc-tctsa-formplugin", new Object[0]));
                return;
            }
        }


    }

    /**
     * 属性值变化的处理
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // 仅针对两个税目字段需要进行联动
        if(FCSTAXITEMS.equals(name) || YHSTAXITEMS.equals(name)){
            // 获取变化字段的值
            DynamicObject taxItem = (DynamicObject) this.getView().getModel().getValue(FCSTAXITEMS.equals(name) ? FCSTAXITEMS : YHSTAXITEMS );
            if (taxItem != null){
                long id = taxItem.getLong("id");
                QFilter idFilter = new QFilter("id", "=", id);
                // Both field lists alias their code column to mergecode, so the combo-building
                // code below works the same for both entities.
                String fcsfield = "id, entryentity.mergecode as mergecode,entryentity.subname as subname";
                String yhsfield = "id, entryentity.subnumber as mergecode,entryentity.subname as subname";
                DynamicObjectCollection resultCollection = QueryServiceHelper.query(FCSTAXITEMS.equals(name) ? TPO_TCRET_TAXRATE : TPO_TCSD_TAXRATE,
                        FCSTAXITEMS.equals(name) ? fcsfield : yhsfield, new QFilter[]{idFilter});
                // If the rate record has no sub-items, the combo items and the current
                // taxitemsname value are left as they were.
                if (resultCollection != null && resultCollection.size() > 0) {
                    List<ComboItem> combos = new ArrayList<>(resultCollection.size());
                    resultCollection.forEach(dynamicObject->{
                        ComboItem item = new ComboItem();
                        item.setValue(dynamicObject.getString("mergecode"));
                        item.setCaption(new LocaleString(dynamicObject.getString("subname")));
                        combos.add(item);
                    });
                    // The first sub-item's code becomes the default selection, and its list of
                    // options is then placed in the combo.
                    this.getModel().setValue("taxitemsname", combos.get(0).getValue());
                    ComboEdit comboEdit = this.getView().getControl("taxitemsname");
                    comboEdit.setComboItems(combos);
                }
            }
            // The field is made visible on every change of either tax-item field, including when
            // the field is cleared.
            this.getView().setVisible(true, new String[]{"taxitemsname"});
        }
    }

    /**
     * 实现取数逻辑分录的单元格点击事件
     * @param cellClickEvent
     */
    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        String fieldkey = cellClickEvent.getFieldKey();
        int row = cellClickEvent.getRow();
        String recheck = null;
        String datasourcetext = null;
        String datasourcejson = null;
        // 如果点击的是操作列，需要弹出具体的取数配置页面
        if (OPERATIONCOLUMNAP.equals(fieldkey)){
            // A non-null recheck marks the row as already configured; only then are the source
            // text and JSON read from the same row as well.
            if (this.getView().getModel().getValue("recheck", row) != null){
                 recheck = this.getView().getModel().getValue("recheck", row).toString();
                 datasourcetext = this.getView().getModel().getValue("datasourcetext", row).toString();
                 datasourcejson = this.getView().getModel().getValue("datasourcejson_tag", row).toString();
            }
            // For a row that has not been configured, all three values stay null and the page
            // opens without them.
            openPage(fieldkey, row, recheck, datasourcetext, datasourcejson);
        }
    }

    /**
     * 单元格双击事件
     * @param cellClickEvent
     */
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    /**
     * 打开取数配置页面
     * @param key
     * @param row
     */
    private void openPage(String key, int row, String recheck, String datasourcetext, String datasourcejson){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(TCTSA_TJSJB_DATAS_CONFIG);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id joins the column key and the row, for example "operationcolumnap_3";
        // closedCallBack splits it to find the row again.
        CloseCallBack closeCallBack = new CloseCallBack(this,key + "_"+ row);
        // Custom parameters are only passed when recheck is not empty, so a new row opens a blank
        // config page.
        if (StringUtil.isNotEmpty(recheck)){
            showParameter.setCustomParam("recheck", recheck);
            showParameter.setCustomParam("datasourcetext", datasourcetext);
            showParameter.setCustomParam("datasourcejson", datasourcejson);
        }
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 关闭回调事件
     * @param event
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String id = event.getActionId(); // 操作id
        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData(); // 回传数据
        // ids[1] is the row index; this works because the column key "operationcolumnap" contains
        // no underscore, so "operationcolumnap_3" splits into exactly two parts.
        String[] ids = id.split("_");
        // When the config page returns no data, the row is left unchanged.
        if (null != returnData){
            // 取数配置页面回传数据
            String textfield = returnData.get("datasourcetext").toString();
            String datasourcejson =returnData.get("datasourcejson").toString();
            String recheck =returnData.get("recheck").toString();
            // All three returned values are written into the row that opened the page, matching
            // the fields read in cellClick.
            this.getModel().setValue("datasourcetext", textfield,Integer.parseInt(ids[1]) );
            this.getModel().setValue("datasourcejson_tag", datasourcejson,Integer.parseInt(ids[1]) );
            this.getModel().setValue("recheck", recheck,Integer.parseInt(ids[1]) );
        }
    }
}
