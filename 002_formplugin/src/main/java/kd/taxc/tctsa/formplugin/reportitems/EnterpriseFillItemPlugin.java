/*
 * Drives a form where a tax organization enters values for its assigned report items over a chosen
 * period code and date range, and shows cards for this year's period ranges. Changing the org,
 * period code or dates runs handlerEnterpriseFill, which loads the enabled report items assigned
 * to the org, merges in stored filling records for the exact range, and fills the item grid; it
 * then rebuilds the cards from the year's records. Clicking a card writes the header fields while
 * the isChange page-cache flag is 1, so propertyChanged skips them, and then refills only the
 * grid. Save writes filling records in status A and submit moves A to B. afterDoOperation reloads
 * the form unless a save is stopped by validation or an empty grid.
 */
package kd.taxc.tctsa.formplugin.reportitems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.taxc.tctsa.common.entity.EnterpriseCard;
import kd.taxc.tctsa.common.enums.PeriodEnum;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import kd.taxc.tctsa.common.util.TctsaUtils;

/**
 * 纳税人填报清单插件类
 */
public class EnterpriseFillItemPlugin extends AbstractFormPlugin implements SelectRowsEventListener, BeforeF7SelectListener{

	/**
	 * Used only by getInfoByOrgIdFromErp to record query failures.
	 */
	private static Log  logger = LogFactory.getLog(EnterpriseFillItemPlugin.class);

	 private static final String ORG="org";
	 private static final String NUMBER="number";
	 /**
	  * Entity holding the report item definitions that getSummaries loads by id.
	  */
	 private static final String TCTSA_REPORT_ITEMS = "tctsa_report_items";
	 private static final String LABELENTITY = "labelentity";
	 /**
	  * ENTRYENTITY is the item grid for the selected period; ENTRYENTITY1 is the card entry
	  * listing period ranges of the current year.
	  */
	 private static final String ENTRYENTITY = "entryentity";
	 private static final String ENTRYENTITY1 = "entryentity1";
	 /**
	  * Entity with one filling record per org, item number, period code and date range; it is read
	  * for display and written by save and submit.
	  */
	 private static final String TCTSA_FIXED_FILLING_QUERY = "tctsa_fixed_filling_query";
	 /**
	  * Months a quarterly range may start in; checkSSQ rejects a quarterly range that starts in
	  * any other month, e.g. start month 2.
	  */
	 private static final List<Integer> SKSSQQMONTHS = Arrays.asList(1,4,7,10);
	 /**
	  * Start months allowed for a half-year range, checked by checkSSQ for period code 3.
	  */
	 private static final List<Integer> HALFMONTHS = Arrays.asList(1,7);


	@Override
	public void initialize() {
		// Registering here makes selectRowsChange run when the user picks a card.
		CardEntry cardList = this.getView().getControl(ENTRYENTITY1);
		cardList.addSelectRowsListener(this);
	}
    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        // Toolbar clicks reach itemClick, where only the refresh key is handled.
        this.addItemClickListeners(new String[]{"toolbarap"});

		BasedataEdit org = getControl(ORG);
		// The org F7 selector is filtered in beforeF7Select.
		org.addBeforeF7SelectListener(this);

    }

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	}

	/**
	 * A new form starts on the current month: initEnterData(false) sets the date range before it
	 * loads the grid and cards.
	 */
	@Override
    public void afterCreateNewData(EventObject e) {
				//默认带入当前月；
				initEnterData(false);
    }


    /**
     * Rebuilds the item grid for the given org and period code and, unless isCardClick is true,
     * the card entry as well. Every caller passes the model's fillperiod, so the query filter and
     * the row filter below agree. Each enabled summary whose period equals fillPeriod becomes a
     * row, and its stored values come from the first filling record with the same item number, or
     * stay empty when there is none. A null fillPeriod adds no rows.
     */
    private void handlerEnterpriseFill(long orgid,String fillPeriod,boolean isCardClick) {
		/*******获取面上纳税人清单数据**********/
		DynamicObject[] summaries = getSummaries();
		//获取面上纳税人清单中填报周期，待填报列表；
		String periodList = Arrays.stream(summaries).filter(s->"1".equals(s.getString("enable")))
				.map(v->v.getString("period")).distinct().collect(Collectors.joining(","));
		// Cached so the save path in afterDoOperation can rebuild the cards without recomputing
		// it; e.g. enabled items with periods 1, 1, 2 give "1,2".
		getPageCache().put("periodList", periodList);
			//根据组织、所属期；获取面上纳税人填报清单数据；
			QFilter qfilter = new QFilter("fillperiod", QCP.equals, getModel().getValue("fillperiod"));
				qfilter.and(new QFilter(ORG, QCP.equals, orgid));
				// Records are matched on the month-start of skssqq and the month-end of skssqz,
				// the same normalisation save uses, so a saved record is found again here.
				qfilter.and(new QFilter("skssqq", QCP.equals, DateUtils.getFirstDateOfMonth((Date) getModel().getValue("skssqq"))))
				.and(new QFilter("skssqz", QCP.equals, DateUtils.getLastDateOfMonth2((Date)getModel().getValue("skssqz"))));
			DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(TCTSA_FIXED_FILLING_QUERY,
					"fillperiod,number,name,amount,decimal,sxcontent,billstatus,modifier,skssqq,skssqz,org,modifytime", new QFilter[]{qfilter});
			// Grouping by item number lets each row look up its stored values; if several records
			// share a number, only the first is shown.
			Map<String, List<DynamicObject>> taxmainGroup = dynamicObjectCollection.stream().collect(Collectors.groupingBy(s->s.getString(NUMBER)));

				//1、填充面上纳税项目清单
				getModel().deleteEntryData(ENTRYENTITY);
				// On a card click the card entry is kept so the clicked card stays in place; only
				// the item grid is replaced.
				if (!isCardClick) {
					getModel().deleteEntryData(ENTRYENTITY1);
				}
			// Organisation details are fetched here only to put the org name into the title label.
			Map<String, String> map = TctsaUtils.getInfoByOrgIdFromErp(String.valueOf(orgid), "number", "name", "uniformsocialcreditcode", "frepresentative", "registeredcapital", "establishmentdate", "bankaccount", "depositbank");
			Label totalName = this.getControl("labelap2");
			totalName.setText(String.format(ResManager.loadKDString("[%s]本年度待填报清单", "EnterpriseFillItemPlugin_0", "taxc-tctsa-formplugin", new Object[0]), map.get("name")));
			//只显示当前所选周期中和所属期相同的数据；
			List<String> numberList = new ArrayList<String>(16);
			// Counts every enabled summary regardless of period; when there is none, the method
			// returns with the card list left as cleared above.
			int count = 0;
			for (DynamicObject summary : summaries) {
				if (null != fillPeriod && "1".equals(summary.getString("enable"))&& fillPeriod.equals(summary.getString("period"))){
					//增行
					int row = getModel().createNewEntryRow(ENTRYENTITY);
					getModel().setValue("id", summary.get("id"), row);
					getModel().setValue(NUMBER, summary.get(NUMBER), row);
					getModel().setValue("name", summary.get("name"), row);
					getModel().setValue("amount", taxmainGroup.get(summary.get(NUMBER))!=null?taxmainGroup.get(summary.get(NUMBER)).get(0).get("amount"):null, row);
					getModel().setValue("decimal", taxmainGroup.get(summary.get(NUMBER))!=null?taxmainGroup.get(summary.get(NUMBER)).get(0).get("decimal"):null, row);
					getModel().setValue("sxcontent", taxmainGroup.get(summary.get(NUMBER))!=null?taxmainGroup.get(summary.get(NUMBER)).get(0).get("sxcontent"):null, row);
					getModel().setValue("type", summary.get("group"), row);
					getModel().setValue("fillingtype", summary.get("fillingtype"), row);
					getModel().setValue("period",  summary.get("period"), row);
					getModel().setValue("taxtype", summary.get("taxtype"), row);

					// Label ids are copied from the item's label entries so the multi-select field
					// shows the same labels.
					DynamicObjectCollection labelsCollection = summary.getDynamicObjectCollection(LABELENTITY);
					List<Object> labelIds = labelsCollection.stream().map(v -> v.getDynamicObject("labelid").get("id")).collect(Collectors.toList());
					getModel().setValue("labelid",labelIds.toArray(),row);
					getModel().setValue("description",summary.get("description"), row);
					getModel().setValue("billstatus", taxmainGroup.get(summary.get(NUMBER))!=null?taxmainGroup.get(summary.get(NUMBER)).get(0).get("billstatus"):null, row);
					getModel().setValue("modifier", taxmainGroup.get(summary.get(NUMBER))!=null?taxmainGroup.get(summary.get(NUMBER)).get(0).get("modifier"):null, row);
					// Unlike the other stored fields, a missing record gives an empty string here
					// instead of null.
					getModel().setValue("modifydate", taxmainGroup.get(summary.get(NUMBER))!=null?taxmainGroup.get(summary.get(NUMBER)).get(0).get("modifytime"):"", row);

					numberList.add(summary.getString(NUMBER));
				}
				if("1".equals(summary.getString("enable"))) {
					count +=1;
				}
			}
			// The item numbers shown in the grid are kept in the page cache as a comma-joined
			// string.
			getPageCache().put("numberList", String.join(",",numberList));
			if(count == 0) {
				return;
			}
			// Cards are rebuilt only on a full reload, after the grid rows have been added.
			if (!isCardClick) {
				loadCardData(orgid,periodList,summaries);
			}
		}


	/**
	 * Finds the report items assigned to the selected org through enabled plans and loads them
	 * with their full entity type. ORG must be set, since its id is parsed directly. Risk ids are
	 * collected in a set, so an item reached through several plan rows is loaded once; with no
	 * assignment the load receives an empty id array.
	 */
	private DynamicObject[] getSummaries() {
		List<QFilter> Qfilters = new ArrayList<QFilter>();
		//根据组织+启用状态进行过滤
		QFilter sharingorg = new QFilter("planentity.orgentity.orgid", QCP.equals, Long.parseLong(((DynamicObject)this.getView().getModel().getValue(ORG)).getString("id"))); //增加组织过滤
		QFilter enable = new QFilter("planentity.status", QCP.equals, "1");  //增加启用状态的过滤
		Qfilters.add(sharingorg);
		Qfilters.add(enable);
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctsa_report_item_assign","id,planentity.orgentity.id as orgentityid,planentity.riskentity.riskid as riskid", Qfilters.toArray(new QFilter[Qfilters.size()]));
		Set<Long> riskIdList = new HashSet<Long>(16);
		for (DynamicObject dynamicObject : dynamicObjects) {
			riskIdList.add(dynamicObject.getLong("riskid"));
		}
		return BusinessDataServiceHelper.load(riskIdList.toArray(), EntityMetadataCache.getDataEntityType(TCTSA_REPORT_ITEMS));
	}

	/**
	 * Rebuilds the card entry from this year's filling records of the org, limited to the item
	 * numbers of enabled summaries. Counts per period code of the enabled summaries are passed on
	 * so loadCard can tell whether a range is complete; e.g. two monthly items and one quarterly
	 * item give {1=2, 2=1}.
	 */
	private void loadCardData(Long orgid,String periodList,DynamicObject[] summaries){
		//获取所属组织下本年度内启用清单的填报数据
		String allNumberList = Arrays.stream(summaries).filter(s->"1".equals(s.getString("enable")))
				.map(v->v.getString(NUMBER)).distinct().collect(Collectors.joining(","));
		// The year comes from today, not from the selected date range, so the cards always show
		// the current year.
		Date firstDateOfYear = DateUtils.getFirstDateOfYear(new Date());
		Date lastDateOfYear = DateUtils.getLastDateOfYear(new Date());
		QFilter qfilter = new QFilter(ORG, QCP.equals, orgid);
		// With no enabled items the number filter is skipped, and every record of the org in the
		// year is read.
		if (EmptyCheckUtils.isNotEmpty(allNumberList)) {
			qfilter.and(new QFilter(NUMBER, QCP.in,Arrays.asList(allNumberList.split(",")))); //增加清单编码的过滤
		}
		qfilter.and(new QFilter("skssqq", QCP.large_equals, firstDateOfYear))
				.and(new QFilter("skssqz", QCP.less_equals, lastDateOfYear));
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(TCTSA_FIXED_FILLING_QUERY,
				"fillperiod,number,name,amount,skssqq,skssqz,org,tstatus,billstatus", new QFilter[]{qfilter});
		//2、填充待填报项目
		getModel().deleteEntryData(ENTRYENTITY1);

		Map<String, Long> itemCountByPeriod = Arrays.stream(summaries).filter(s->"1".equals(s.getString("enable"))).collect(Collectors.groupingBy(p->p.getString("period"),Collectors.counting()));
		// An empty result is passed as null, which loadCard handles as having no records.
		if (dynamicObjects.size() == 0) {
			loadCard(null,firstDateOfYear,periodList,orgid,itemCountByPeriod);
		}else {
			loadCard(dynamicObjects,firstDateOfYear,periodList,orgid,itemCountByPeriod);
		}
	}
	/**
	 * Starts from every candidate card of the year with status 0, then groups the stored records
	 * by period code and start date. A group whose count of C records equals the number of enabled
	 * items for that period code gets status 2, and its card is removed; any other group sets its
	 * card to status 1. Cards without records keep status 0. Example: three monthly items and a
	 * March group with billstatus C, C, A give 2 of 3, so the March card gets status 1.
	 */
	private void loadCard(DynamicObjectCollection dynamicObjects,Date firstDateOfYear,String periodList,Long orgid,Map<String, Long> itemCountByPeriod) {
		//设置卡片弹框数据
		List<EnterpriseCard> priseList = new ArrayList<EnterpriseCard>(16);
		packageAllPriseList(priseList, firstDateOfYear, periodList);
		if (null != dynamicObjects && dynamicObjects.size() > 0) {
			//周期级别汇总；
			Map<String, List<DynamicObject>> fillperiodGroups = dynamicObjects.stream().collect(Collectors.groupingBy(s->s.getString("fillperiod")));
			List<EnterpriseCard> oldEnterpriseList = new ArrayList<EnterpriseCard>(16);
			//获取临界值
			Iterator<Map.Entry<String, List<DynamicObject>>> it = fillperiodGroups.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry<String, List<DynamicObject>> entry = it.next();
				String fillperiod = entry.getKey();
				// Within one period code, records that share a start date describe the same range;
				// its end date is taken from the first record of the group.
				Map<Date, List<DynamicObject>> skssqqGroups = entry.getValue().stream().collect(Collectors.groupingBy(s->s.getDate("skssqq")));
				Iterator<Map.Entry<Date, List<DynamicObject>>> skssqqGroupsit = skssqqGroups.entrySet().iterator();
				while (skssqqGroupsit.hasNext()){
					Map.Entry<Date, List<DynamicObject>> skssqqEntry = skssqqGroupsit.next();
					List<String> billstatusList = skssqqEntry.getValue().stream().map(s ->s.getString("billstatus")).collect(Collectors.toList());
					int icount = 0;
					for (String billstatus : billstatusList) {
						if("C".equals(billstatus)) {
							icount +=1;
						}
					}
					String tstatus = null;
					/**
					 * 1、所有的清单都已填报：已填报；
					 * 2、部分填报或者未填报： 待填报！
					 */
				Long count = itemCountByPeriod.get(fillperiod)==null?0L:itemCountByPeriod.get(fillperiod);
				// count is a Long and is unboxed here, so the numbers are compared, not object
				// references.
				if (count == icount){
					tstatus = "2";
				}else{
					tstatus = "1";
				}
					oldEnterpriseList.add(new EnterpriseCard(PeriodEnum.getCardNameeByPeriod(entry.getKey()), tstatus,skssqqEntry.getKey(),skssqqEntry.getValue().get(0).getDate("skssqz")));
				}
			}
			//对比数据；
			for (EnterpriseCard enterp : oldEnterpriseList) {
				Iterator<EnterpriseCard> its = priseList.iterator();
				while (its.hasNext()) {
					EnterpriseCard enter = its.next();
					// A match needs the card name from PeriodEnum to equal the label used in
					// packageAllPriseList, and the start dates to be equal Date values.
					if(enter.getFillperiod().equals(enterp.getFillperiod()) &&  enter.getRangeSq().equals(enterp.getRangeSq())) {
						if ("2".equals(enterp.getTstatus())) {
							// Removing through the iterator avoids a
							// ConcurrentModificationException while priseList is being scanned.
							its.remove();
						}else if("1".equals(enterp.getTstatus())) {
							enter.setTstatus("1");
						}
					}
				}
			}
			//设置数据
			setCardData(priseList, orgid);
		}else {
			setCardData(priseList, orgid);
		}
	}
	/**
	 * Appends one card row per entry; the org id goes into the hidden field hideorg so that a card
	 * click can restore the org.
	 */
	private void setCardData(List<EnterpriseCard> priseList,Long orgid) {
		for (EnterpriseCard enc : priseList) {
			int index = getModel().createNewEntryRow(ENTRYENTITY1);
			getModel().setValue("periodn", enc.getFillperiod(), index);
			getModel().setValue("range_skssqq", enc.getRangeSq(), index);
			getModel().setValue("range_skssqz", enc.getRangeSz(), index);
			getModel().setValue("tstatus", enc.getTstatus(), index);
			getModel().setValue("hideorg", orgid, index);
		}
	}

	/**
	 * Handles a card click by copying the card's org, date range and period code into the header
	 * and then refilling only the item grid. isChange is set to 1 during these writes so checkData
	 * ignores the property changes they cause, and it is reset to 0 before the explicit reload.
	 * The dates pass through the same month helpers that the queries use.
	 */
	@Override
	public void selectRowsChange(SelectRowsEvent evt) {
		//选中行触发事件；  点击卡片得所属期的具体日期；
		List<Integer> rows = evt.getNewRows();
		//单选卡片数据。
		if (CollectionUtils.isNotEmpty(rows)){
			for(Integer row:rows){
				//1、拿到当前行数据；2、赋值所属期；
				String  periodn = (String)getModel().getValue("periodn", row);
				Date rangeSkssqq = (Date)getModel().getValue("range_skssqq", row);
				Date rangeSkssqz = (Date)getModel().getValue("range_skssqz", row);
				// setCardData stored a Long id, but reading the base-data field back gives an
				// object, so the id is taken from it.
				Long orgid = Long.parseLong(((DynamicObject)getModel().getValue("hideorg", row)).getString("id"));
				getPageCache().put("isChange", "1");
				getView().getModel().setValue(ORG,orgid);
				setFillPeriod(DateUtils.getFirstDateOfMonth(rangeSkssqq), DateUtils.getLastDateOfMonth2(rangeSkssqz));
				// The card holds a display name, which PeriodEnum maps back to a period code.
				getView().getModel().setValue("fillperiod",PeriodEnum.getPeriodByCardName(periodn));
				getPageCache().put("isChange", "0");
				handlerEnterpriseFill(orgid,(String)getModel().getValue("fillperiod"),true);
			}
		}
	}

	/**
	 * Builds every candidate card of the year with status 0, one block for each period code that a
	 * substring test finds in periodList. Indexes 0 to 11 make monthly cards offset i months from
	 * the year start; 12 to 15 make quarterly cards with y stepping 0, 3, 6, 9; 16 and 17 make
	 * half-year cards with z stepping 0, 6; 18 makes one yearly card. Example: periodList "1,2"
	 * yields 12 monthly and 4 quarterly cards, 16 in all.
	 */
	private void packageAllPriseList(List<EnterpriseCard> priseList, Date firstDateOfYear, String periodList) {
		//封装各周期的卡片数据；
		//初始化设置、月0-11；季12-15；半年16-17；年18；
		int  y = 0;
		int  z = 0;
		for (int i=0; i<=18;i++) {
			if (i >= 0 && i <= 11) {
				if (periodList != null) {
					if (periodList.contains("1")) {
						priseList.add(new EnterpriseCard(ResManager.loadKDString("月度", "EnterpriseFillItemPlugin_1", "taxc-tctsa-formplugin", new Object[0]), "0", DateUtils.addMonth(firstDateOfYear, i), DateUtils.getLastDateOfMonth2(DateUtils.addMonth(firstDateOfYear,i))));
					}
				}
			} else if (i >= 12 && i <= 15) {
				if (periodList != null) {
					if (periodList.contains("2")) {
						priseList.add(new EnterpriseCard(ResManager.loadKDString("季度", "EnterpriseFillItemPlugin_2", "taxc-tctsa-formplugin", new Object[0]), "0", DateUtils.getFirstDateOfSeason(DateUtils.addMonth(firstDateOfYear,y)), DateUtils.getLastDateOfSeason(DateUtils.addMonth(firstDateOfYear,y))));
						// y moves only inside this branch, so it stays in step with the four
						// quarterly iterations.
						y+=3;
					}
				}


			} else if (i >= 16 && i <= 17) {
				if (periodList != null) {
					if (periodList.contains("3")) {
						priseList.add(new EnterpriseCard(ResManager.loadKDString("半年度", "EnterpriseFillItemPlugin_3", "taxc-tctsa-formplugin", new Object[0]), "0", DateUtils.getFirstDateOfHalfYear(DateUtils.addMonth(firstDateOfYear,z)), DateUtils.getLastDateOfHalfYear(DateUtils.addMonth(firstDateOfYear,z))));
						// z moves only when a half-year card is added, giving offsets 0 and 6.
						z +=6;
					}
				}

			} else {
				if (periodList != null) {
					if (periodList.contains("4")) {
						priseList.add(new EnterpriseCard(ResManager.loadKDString("年度", "EnterpriseFillItemPlugin_4", "taxc-tctsa-formplugin", new Object[0]), "0", DateUtils.getFirstDateOfYear(firstDateOfYear), DateUtils.getLastDateOfYear(firstDateOfYear)));

					}
				}
			}
		}
	}

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
	  super.beforeDoOperation(args);
    }
    /**
     * Only successful results of donothing (temporary save) and donothingsubmit (submit) are
     * handled here.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args){
		if(null !=  args.getOperationResult() && args.getOperationResult().isSuccess()) {
			if ("donothing".equals(args.getOperateKey())) {
					//点击暂存
					Boolean ispass = checkDataValid();
					// Returning here also skips the reload at the end of the method, and the
					// empty-grid return below does the same.
					if (!ispass) {
						return;
					}
					int rowCount = getModel().getEntryRowCount(ENTRYENTITY);
					if (rowCount == 0) {
						//面上纳税人清单为空
						this.getView().showTipNotification(ResManager.loadKDString("当前所属期暂无可保存的填报数据。", "EnterpriseFillItemPlugin_5", "taxc-tctsa-formplugin", new Object[0]));
						return;
					}
					saveDatatoFillQuery();
					//暂存表单提示
					this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "EnterpriseFillItemPlugin_6", "taxc-tctsa-formplugin", new Object[0]));
					//刷新卡片
					DynamicObject[] summaries = getSummaries();
					// Cards are rebuilt with the cached periodList so that the newly saved records
					// can change the card states.
					loadCardData(Long.parseLong(((DynamicObject)this.getView().getModel().getValue(ORG)).getString("id")),
							getPageCache().get("periodList"), summaries);
			}
			
			else if("donothingsubmit".equals(args.getOperateKey())) {
				// Submit loads the matching record for each grid row and moves it from A to B; a
				// missing record or one in another state is left unchanged.
				int rowCount = getModel().getEntryRowCount(ENTRYENTITY);
				int icont = 0;
				for (int row = 0; row < rowCount; row++) {
						QFilter qfilter = new QFilter("fillperiod", QCP.equals, getModel().getValue("fillperiod"));
						qfilter.and(new QFilter(ORG, QCP.equals, ((DynamicObject) this.getView().getModel().getValue(ORG)).getLong("id")));
						qfilter.and(new QFilter(NUMBER, QCP.equals, getModel().getValue(NUMBER, row)));
						qfilter.and(new QFilter("skssqq", QCP.equals, DateUtils.getFirstDateOfMonth((Date) getModel().getValue("skssqq"))));
						qfilter.and(new QFilter("skssqz", QCP.equals, DateUtils.getLastDateOfMonth2((Date) getModel().getValue("skssqz"))));

						DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(TCTSA_FIXED_FILLING_QUERY,
								"fillperiod,number,name,amount,decimal,sxcontent,skssqq,skssqz,org,modifytime,billstatus,modifier,tstatus,entryentity.labelid",
								new QFilter[]{qfilter});
						if (dynamicObject != null && "A".equals(dynamicObject.getString("billstatus"))) {
							dynamicObject.set("billstatus", "B");
							SaveServiceHelper.update(dynamicObject);
							icont += 1;
						}
				}
			// The message depends only on whether at least one record moved to B.
			if (icont >0) {
				this.getView().showSuccessNotification(ResManager.loadKDString("提交成功", "EnterpriseFillItemPlugin_10", "taxc-tctsa-formplugin", new Object[0]));
			} else {
				this.getView().showErrorNotification(ResManager.loadKDString("仅支持提交暂存的数据，当前没有可提交的数据。", "EnterpriseFillItemPlugin_9", "taxc-tctsa-formplugin", new Object[0]));
			}
			}
		}
		// Reloads with refresh true, so the header dates the user chose are kept.
		initEnterData(true);
	}

	/**
	 * Sets the default tax org and, on a first load only, sets the range to the current month. It
	 * then reloads the grid and cards or, when no org is available, clears the cards, resets the
	 * title and reports an error.
	 */
	private void initEnterData(boolean isRefresh) {
		OrgServiceHelper.initMainOrg(this.getView(),false);
		if (!isRefresh){
			setFillPeriod(DateUtils.getFirstDateOfMonth(new Date()), DateUtils.getLastDateOfMonth2(new Date()));
		}
		//添加判空
		if(this.getView().getModel().getValue(ORG)==null){
			Label totalName = this.getControl("labelap2");
			totalName.setText(ResManager.loadKDString("本年度待填报清单", "EnterpriseFillItemPlugin_11", "taxc-tctsa-formplugin", new Object[0]));
			getModel().deleteEntryData(ENTRYENTITY1);
			this.getView().showErrorNotification(ResManager.loadKDString("未获取到可用的税务组织","EnterpriseFillItemPlugin_12", "taxc-tctsa-formplugin", new Object[0]));
			return ;
		}else{
			handlerEnterpriseFill(Long.parseLong(((DynamicObject)this.getView().getModel().getValue(ORG)).getString("id")), (String)getModel().getValue("fillperiod"),false);
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		// Refresh reloads the form and keeps the current header dates.
		if("refresh".equals(evt.getItemKey())) {
			initEnterData(true);
		}

	}

	/**
	 * Validates the header before a save. All four fields must be set, the start date must be day
	 * 1, the end date must be the last day of its month, and checkSSQ must accept the span for the
	 * period code. Example: an end date of 29 Jun fails the end-day test when the last day
	 * reported for June is 30. Each failure shows a message and returns false.
	 */
	private Boolean checkDataValid() {
		if (null != this.getView().getModel().getValue(ORG) && null != getModel().getValue("fillperiod") &&  null != getModel().getValue("skssqq")&& null !=  getModel().getValue("skssqz")) {
			if (null != getModel().getValue("skssqq") && null !=  getModel().getValue("skssqz")) {
				int day = DateUtils.getDayOfDate((Date) getModel().getValue("skssqq"));
				if (day!=1){
					this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin", new Object[0]));
					return false;
				}else {
					Date lastDate = DateUtils.getLastDateOfMonth2((Date) getModel().getValue("skssqz"));
					int endDay = DateUtils.getDayOfDate((Date) getModel().getValue("skssqz"));
					int lastDay = DateUtils.getDayOfDate(lastDate);
					if(endDay !=lastDay){
						this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin", new Object[0]));
						return false;
					}
				}
			}
			Boolean ispass = checkSSQ((String) getModel().getValue("fillperiod"));
			if(!ispass) {
				this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin", new Object[0]));
				return false;
			}
		} else {
			// A missing org gets its own message; any other missing field gets the generic
			// whole-period message.
			if (null == this.getView().getModel().getValue(ORG)) {
				this.getView().showErrorNotification(ResManager.loadKDString("组织不能为空，请重新选择。", "EnterpriseFillItemPlugin_8", "taxc-tctsa-formplugin", new Object[0]));
			}else {
				this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin", new Object[0]));
			}
			return false;
		}
			return true;
	}

	/**
	 * Writes the grid rows to filling records keyed by the header's period code, org and
	 * whole-month range. A row with an existing record overwrites its values, modifier and time
	 * and is saved at once, whatever its filling type. A row without a record becomes a new record
	 * only if the field named by its fillingtype is filled: 1 amount, 2 decimal, 3 sxcontent. New
	 * records are saved together at the end.
	 */
	private void saveDatatoFillQuery() {
		int rowCount = getModel().getEntryRowCount(ENTRYENTITY);
			MainEntityType entityType = EntityMetadataCache.getDataEntityType(TCTSA_FIXED_FILLING_QUERY);
			List<DynamicObject> summaryGroupDataList = new ArrayList<DynamicObject>(16);
		for (int row = 0; row < rowCount; row++) {
			QFilter qfilter = new QFilter("fillperiod", QCP.equals, getModel().getValue("fillperiod"));
			qfilter.and(new QFilter(ORG, QCP.equals, ((DynamicObject)this.getView().getModel().getValue(ORG)).getLong("id")));
			qfilter.and(new QFilter(NUMBER, QCP.equals, getModel().getValue(NUMBER, row)));
			qfilter.and(new QFilter("skssqq", QCP.equals, DateUtils.getFirstDateOfMonth((Date) getModel().getValue("skssqq"))));
			qfilter.and(new QFilter("skssqz", QCP.equals, DateUtils.getLastDateOfMonth2((Date)getModel().getValue("skssqz"))));

			DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(TCTSA_FIXED_FILLING_QUERY,
					"id,fillperiod,number,name,amount,decimal,sxcontent,skssqq,skssqz,org,modifytime,modifier,tstatus,entryentity.labelid,labelid,group,description,taxtype",
					new QFilter[]{qfilter});
			// billstatus is not written in this branch, so an edited record keeps its stored
			// status.
			if (dynamicObject != null) {
				dynamicObject.set("amount", getModel().getValue("amount", row));
				dynamicObject.set("decimal", getModel().getValue("decimal", row));
				dynamicObject.set("sxcontent", getModel().getValue("sxcontent", row));
				dynamicObject.set("group", getModel().getValue("type", row));
				dynamicObject.set("description",getModel().getValue("description", row));
				dynamicObject.set("taxtype",getModel().getValue("taxtype", row));
				dynamicObject.set("name",getModel().getValue("name", row));
				dynamicObject.set("modifytime", new Date());
				dynamicObject.set("modifier", RequestContext.get().getUserId());
				DynamicObjectCollection labelsCollection = (DynamicObjectCollection)getModel().getValue("labelid", row);
				dynamicObject.set("labelid",labelsCollection);
				SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
			} else{
				if(("1".equals(getModel().getValue("fillingtype",row)) && EmptyCheckUtils.isNotEmpty(getModel().getValue("amount",row))
						|| ("2".equals(getModel().getValue("fillingtype",row)) && EmptyCheckUtils.isNotEmpty(getModel().getValue("decimal",row)))
						||("3".equals(getModel().getValue("fillingtype",row)) && EmptyCheckUtils.isNotEmpty(getModel().getValue("sxcontent",row))))) {
					DynamicObject summary = new DynamicObject(entityType);
					summary.set("datasource", "1");
					// sbbid keeps the report item id carried in the row's hidden id column.
					summary.set("sbbid", getModel().getValue("id", row));
					summary.set(ORG, getModel().getValue(ORG));
					summary.set(NUMBER, getModel().getValue(NUMBER, row));
					summary.set("name", getModel().getValue("name", row));
					summary.set("amount", getModel().getValue("amount", row));
					summary.set("decimal", getModel().getValue("decimal", row));
					summary.set("sxcontent", getModel().getValue("sxcontent", row));
					summary.set("group", getModel().getValue("type", row));
					summary.set("description",getModel().getValue("description", row));
					summary.set("taxtype",getModel().getValue("taxtype", row));
					// Rows were filtered to a period equal to the header's period code, so this
					// equals the lookup key used above.
					summary.set("fillperiod", getModel().getValue("period", row));
					summary.set("skssqq", DateUtils.getFirstDateOfMonth((Date) getModel().getValue("skssqq")));
					summary.set("skssqz", DateUtils.getLastDateOfMonth2((Date) getModel().getValue("skssqz")));
					summary.set("modifytime", new Date());
					summary.set("modifier", RequestContext.get().getUserId());
					// New records start in status A, the only status that submit moves on to B.
					summary.set("billstatus", "A");
					DynamicObjectCollection labelsCollection = (DynamicObjectCollection)getModel().getValue("labelid", row);
					summary.set("labelid",labelsCollection);
					summaryGroupDataList.add(summary);
				}
			}
		}
		SaveServiceHelper.save(summaryGroupDataList.toArray(new DynamicObject[0]));
	}


	/**
	 * Answering Yes to the refill prompt shows save and submit, hides refill and enables the
	 * amountfield column on every grid row.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		if (StringUtils.equals("refill", messageBoxClosedEvent.getCallBackId()) &&
				MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
			this.getView().setVisible(Boolean.TRUE, "save");
			this.getView().setVisible(Boolean.TRUE, "submit");
			this.getView().setVisible(Boolean.FALSE, "refill");
			showAmountfieldColum("amountfield");//设置当前列可编辑
		}
	}

	private void showAmountfieldColum(String columKey){
		int rowCount = getModel().getEntryRowCount(ENTRYENTITY);
		for (int row = 0; row < rowCount; row++) {
			getView().setEnable(Boolean.TRUE, row, new String[]{columKey});
		}
	}
	
	 @Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		OrgServiceHelper.fseven(beforeF7SelectEvent,false,"");
	}

	/**
	 * Any change to the org, period code or dates that passes checkData triggers a full reload,
	 * cards included.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		Boolean ispass = checkData(name);
		if (!ispass) return ;
		if (ORG.equals(name)||"fillperiod".equals(name) || "skssqq".equals(name) || "skssqz".equals(name)){
			handlerEnterpriseFill(Long.parseLong(((DynamicObject)this.getView().getModel().getValue(ORG)).getString("id")), (String)getModel().getValue("fillperiod"),false);
		}

	}
	/**
	 * Returns whether a property change should reload the form. It is false when any header field
	 * is empty, when isChange is 1 because this code made the change, or when edited dates fail
	 * the whole-period checks. A period code change first resets the dates to the matching range
	 * around today while isChange is 1, so those date writes do not recurse and the reload runs
	 * once.
	 */
	private Boolean checkData(String name) {
		//组织，所属期，起始日期，所需日期数据校验；
		if (null != this.getView().getModel().getValue(ORG) && null != getModel().getValue("fillperiod") &&  null != getModel().getValue("skssqq")&& null !=  getModel().getValue("skssqz")){
			if(null != getPageCache().get("isChange")&&"1".equals(getPageCache().get("isChange"))){
				//程序内部赋值引起的变化不做处理；
				return false;
			}
			if("fillperiod".equals(name)){
		 		getPageCache().put("isChange", "1");
		 		handlerFillperiod((String)getModel().getValue("fillperiod"));
	 			getPageCache().put("isChange", "0");
			}
			if("skssqq".equals(name) || "skssqz".equals(name)){				
				if (null != getModel().getValue("skssqq") && null !=  getModel().getValue("skssqz")) {
					int day = DateUtils.getDayOfDate((Date) getModel().getValue("skssqq"));
					if (day!=1){
						this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin", new Object[0]));
						return false;
					}else {
						Date lastDate = DateUtils.getLastDateOfMonth2((Date) getModel().getValue("skssqz"));
						int endDay = DateUtils.getDayOfDate((Date) getModel().getValue("skssqz"));
						int lastDay = DateUtils.getDayOfDate(lastDate);
						if(endDay !=lastDay){
							this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin", new Object[0]));
							return false;
						}
					}
				}
				Boolean ispass = checkSSQ((String)getModel().getValue("fillperiod"));
				if(!ispass) {
					this.getView().showErrorNotification(ResManager.loadKDString("所属期需为完整的填报周期，例如：整月、整季、整半年或整年。", "EnterpriseFillItemPlugin_7", "taxc-tctsa-formplugin", new Object[0]));
					return false;
				}
			}
		}else{
			return false;
		}
		return true;
	}

	/**
	 * Checks that the month span fits the period code: difference 0 for code 1, 2 starting in
	 * month 1, 4, 7 or 10 for code 2, 5 starting in 1 or 7 for code 3, and 11 starting in 1 for
	 * code 4. Example: code 2 with a difference of 2 and start month 4 passes, while start month 5
	 * fails. Unknown codes pass. A null code would throw in the switch, so both callers check for
	 * it first.
	 */
	private Boolean checkSSQ(String fillperiod) {
		int month = DateUtils.getMonthDiff((Date) getModel().getValue("skssqz"), (Date) getModel().getValue("skssqq"));
		int startMonth = DateUtils.getMonthOfDate((Date)getModel().getValue("skssqq"));
		switch (fillperiod) {
			case "1": //月
				if (month != 0) {
					return false;
				}
				break;
			case "2": //季
				if (month == 2){
					if (!SKSSQQMONTHS.contains(startMonth)){
						return false;
					}
				}else{
					return false;
				}
				break;
			case "3": //半年
				if (month == 5){
					if (!HALFMONTHS.contains(startMonth)){
						return false;
					}
				}else{
					return false;
				}
				break;
			case "4": //年
				if(month == 11){
					if (startMonth !=1){
						return false;
					}

				}else{
					return false;
				}
				break;
		}
		return true;
	}

	/**
	 * Resets the range to the period around today for codes 1 to 4; any other code leaves the
	 * dates unchanged.
	 */
	private void handlerFillperiod(String value) {
		switch (value) {
			case "1":
			this.setFillPeriod( DateUtils.getFirstDateOfMonth(new Date()), DateUtils.getLastDateOfMonth2(new Date()));
				break;
			case "2":
			this.setFillPeriod(DateUtils.getFirstDateOfSeason(new Date()), DateUtils.getLastDateOfSeason(new Date()));			
				break;
			case "3":
			this.setFillPeriod(DateUtils.getFirstDateOfHalfYear(new Date()),DateUtils.getLastDateOfHalfYear(new Date()));
				break;
			case "4":
			this.setFillPeriod(DateUtils.getFirstDateOfYear(new Date()),DateUtils.getLastDateOfYear(new Date()));
				break;
		}

	}
	/**
	 * The start date is written before the end date.
	 */
	private void setFillPeriod(Date firstDateOfMonth, Date lastDateOfMonth) {
		this.getView().getModel().setValue("skssqq",firstDateOfMonth);
		this.getView().getModel().setValue("skssqz",lastDateOfMonth);
	}
		/**
		 * 从ERP组织查信息
		 */
	private Map<String, String> getInfoByOrgIdFromErp(String orgId, String... selectFields) {
		// Reads the given fields of one bos_org row by id as strings. The select list is the field
		// names joined by commas with the trailing comma cut off. With no matching row the map is
		// empty; a failure inside the query block is logged at info level and also returns an
		// empty map.
		QFilter id = new QFilter("id", QCP.equals, Long.parseLong(orgId));
		StringBuilder selectStrBuilder = new StringBuilder();
		int len = selectFields.length;
		for(int i=0;i<len;i++){
			selectStrBuilder.append(selectFields[i]).append(',');

		}
		String temp = selectStrBuilder.toString();
		String selectStr = temp.substring(0,temp.length()-1);
		// try-with-resources closes the DataSet both on return and on error.
		try(DataSet ds = QueryServiceHelper.queryDataSet(OrgViewServiceHelper.class.getName(), "bos_org", selectStr
				, new QFilter[]{id}, "id")){
			Map<String, String> map = new HashMap<>();
			Iterator<Row> iter = ds.iterator();
			// Only the first returned row is read into the map.
			if(iter.hasNext()){
				Row row = iter.next();
				for(int key=0;key<selectFields.length;key++){
					map.put(selectFields[key],row.getString(selectFields[key]));
				}

			}
			return map;
		}catch (Exception e){
			logger.info("EnterpriseFillItemPlugin.getInfoByOrgIdFromErp", e);
			return new HashMap<>();
		}
	}
}
