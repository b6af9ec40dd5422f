/*
 * When the card is created, it reads the organisation from the parent page and asks
 * SingleOrgTaxstatiticsHelper about it. If no notice comes back, it fills the custom statistics
 * control for that organisation or its sub-organisations, using the date range and tax types set
 * on the parent. A "detail" event from that control finds the record ids cached for the clicked
 * tax type under "pkidscache" and opens the statistics report for them.
 */
package kd.taxc.tctsa.formplugin.singleorg;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.tctsa.business.singleorg.SingleOrgTaxstatiticsHelper;
import kd.taxc.tctsa.business.singleorg.SingleOrgTrendOrTBHelper;

/**
 * 单户税费统计卡片（分户页面 tctsa_single_analysis 中）：各税种应纳与减免金额及占比，点击税种打开统计明细
 */
public class SingleOrgTaxStatisticsPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView parent = getView().getParentView();
        DynamicObject org = (DynamicObject) parent.getModel().getValue("org");
        // With no organisation chosen on the parent page, the card stays empty.
        if (org == null) {
            return;
        }
        Long orgid = org.getLong("id");
        Map entity = SingleOrgTaxstatiticsHelper.getEntity(orgid, getView());
        // Any notice from the helper stops the fill, leaving the card empty.
        if (entity.get("notice") != null) {
            return;
        }
        // Boolean.TRUE.equals treats a missing flag as false, which means sub-organisations are
        // used.
        List<Long> orgs = Boolean.TRUE.equals(entity.get("isentity")) ? Collections.singletonList(orgid)
                : SingleOrgTaxstatiticsHelper.getSubOrgIds(orgid);
        SingleOrgTaxstatiticsHelper.initCustomControlap(SingleOrgTrendOrTBHelper.getStartDate(getView()),
                SingleOrgTrendOrTBHelper.getEndDate(getView()), SingleOrgTrendOrTBPlugin.getParentTypeList(getView()), orgs, getPageCache(), getView());
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        String cache = getPageCache().get("pkidscache");
        // Events other than "detail", or arriving before any ids are cached, are ignored.
        if ("detail".equals(e.getEventName()) && cache != null) {
            Object taxtype = ((Map<String, Object>) SerializationUtils.fromJsonString(e.getEventArgs(), Map.class)).get("taxtype");
            Map<Object, List<Long>> pkids = SerializationUtils.fromJsonString(cache, Map.class);
            pkids.forEach((type, ids) -> {
                // Keys come back from the JSON as text while the event's taxtype may be a number,
                // so both sides are compared through String.valueOf; for example, key "101"
                // matches taxtype 101.
                if (String.valueOf(type).equals(String.valueOf(taxtype))) {
                    SingleOrgTaxstatiticsHelper.openTjsjReport(ids, getView());
                }
            });
        }
    }
}
