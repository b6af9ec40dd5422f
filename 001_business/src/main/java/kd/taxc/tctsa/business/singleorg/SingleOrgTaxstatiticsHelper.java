/*
 * Fills a single-organization tax statistics view from rows of tctb_tjsjb. getEntity first checks
 * whether the organization has tax master data and hides the charts when it does not.
 * initCustomControlap then filters rows by period, tax type and organization and groups them by
 * taxtype, summing bqybtse and jmse for each type. It pushes each type's sums and percentage
 * shares to a custom control, writes the overall total to a label and caches the row ids for each
 * type in the page cache. openTjsjReport opens a detail report for a list of ids. All members are
 * static and share no state beyond the control key constant.
 */
package kd.taxc.tctsa.business.singleorg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.taxc.bdtaxr.common.enums.OrgFuncEnum;
import kd.taxc.tctsa.common.entity.CockpitTaxData;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.OrgUtils;

public class SingleOrgTaxstatiticsHelper {

	/**
	 * Key of the custom control that receives the chart data built in initCustomControlap.
	 */
	private static String CUSTOM_CONTROL="customcontrolap";

	/**获取所有子级id
	 */
	public static List<Long> getSubOrgIds(Long orgid){
		// The service takes a list of roots, so the single id is wrapped in an immutable
		// one-element list.
		List<Long> orgList = Collections.singletonList(orgid);
		return OrgUnitServiceHelper.getAllSubordinateOrgs(OrgFuncEnum.TAX.getNumber(), orgList, true);
	}
	/**判断是否为纳税人
	 */
	public static Map getEntity(Long orgid,IFormView view){
		Map noticeMap = new HashMap();
		DynamicObject taxmain = TaxcMainServiceHelper.getTaxcMainByMore(orgid);
		// Without a tax master record, the chart and detail panels are hidden and an error naming
		// the organization is shown, so the caller gets no "isentity" entry.
		if (taxmain==null){
			String orgname=OrgUtils.getOrgNameById(String.valueOf(orgid));
			noticeMap.put("notice",false);
			view.setVisible(Boolean.FALSE,new String[]{"pointlinechartap","histogramchartap","querydetails","flexpanelap1"});
			view.showErrorNotification(String.format(ResManager.loadKDString("请在基础资料-税务组织管理-税务信息维护税务组织【%s】信息"
					, "SingleOrgTaxstatiticsHelper_0", "taxc-tctsa-business", new Object[0]),orgname));
			return noticeMap;
		}
		Boolean isentity = taxmain.getBoolean("taxorg.istaxpayer");
		// A missing taxpayer flag is treated as TRUE.
		isentity=EmptyCheckUtils.isEmpty(isentity)? Boolean.TRUE:isentity;
		noticeMap.put("isentity",isentity);
		return noticeMap;
	}
	/**自定义控件
	 */
	public static void initCustomControlap(Date startDate, Date endDate, List<Long> finalTypeList,List<Long> orgs,IPageCache pagecacheInput,IFormView view){
		/**从统计数据表查询数据**/
		QFilter qFilter=getQFilter(startDate,endDate);
		// Only rows whose taxtype and org are in the given lists match, on top of the period
		// filter, which throws when either date is empty.
		QFilter typeFilter= new QFilter("taxtype", "in",finalTypeList);
		QFilter orgsFilter = new QFilter("org", "in",orgs);
		qFilter = qFilter.and(typeFilter);
		qFilter.and(orgsFilter);
		DynamicObjectCollection resultCollection = QueryServiceHelper.query("tctb_tjsjb", "id,org,skssqq,skssqz,taxtype,bqybtse,jmse", new QFilter[]{qFilter});
		// Groups the rows by taxtype so that each requested type can pick its rows directly; a
		// type with no rows falls back to an empty list and sums to zero.
		Map<Long, List<DynamicObject>> typeGroups = (Map) resultCollection.stream().collect(Collectors.groupingBy((s) -> {
			return s.getLong("taxtype");
		}));
		BigDecimal tempTaxTypeNsTotal = BigDecimal.ZERO;
		BigDecimal tempTaxTypeJMTotal = BigDecimal.ZERO;
		BigDecimal taxTotal = BigDecimal.ZERO;
		BigDecimal jmtaxTotal = BigDecimal.ZERO;
		List<CockpitTaxData> allTaxDataList = new ArrayList<>(32);
		// Each pass sums bqybtse and jmse for one type, stores them as a CockpitTaxData and adds
		// them to the running grand totals used later as ratio denominators.
		for(Long l:finalTypeList){
			long type=l;
			tempTaxTypeNsTotal =typeGroups.getOrDefault(type, new ArrayList<>()).stream().map(s -> s.getBigDecimal("bqybtse")).reduce(BigDecimal.ZERO,BigDecimal::add);
			tempTaxTypeJMTotal = typeGroups.getOrDefault(type, new ArrayList<>()).stream().map(s -> s.getBigDecimal("jmse")).reduce(BigDecimal.ZERO,BigDecimal::add);
			allTaxDataList.add(new CockpitTaxData(type,  TctsaSysTaxTypeEnum.getTaxNameByType(type), tempTaxTypeNsTotal, tempTaxTypeJMTotal));
			taxTotal = BigDecimalUtil.addObject(tempTaxTypeNsTotal, taxTotal);
			jmtaxTotal =BigDecimalUtil.addObject(tempTaxTypeJMTotal, jmtaxTotal);
			tempTaxTypeNsTotal = BigDecimal.ZERO;
			tempTaxTypeJMTotal = BigDecimal.ZERO;
		}
		// Regrouping by type id merges entries if the type list holds duplicates, so a repeated
		// type shows once with its sums added together.
		Map<Long,BigDecimal> nsCollectMap=allTaxDataList.stream().collect(Collectors.groupingBy(v->v.getTypeId(),Collectors.reducing(BigDecimal.ZERO,  CockpitTaxData::getAmount, BigDecimal::add)));
		Map<Long,BigDecimal> jmCollectMap=allTaxDataList.stream().collect(Collectors.groupingBy(v->v.getTypeId(),Collectors.reducing(BigDecimal.ZERO,  CockpitTaxData::getJmAmount, BigDecimal::add)));
		List objList=new ArrayList();
		Map<Long,List<Long>> pkids=new HashMap(64);
		for(Iterator<Map.Entry<Long,BigDecimal>> iterator
				= nsCollectMap.entrySet().iterator(); iterator.hasNext();){
			Map.Entry<Long,BigDecimal> entry = iterator.next();
			// A type is skipped only when both its bqybtse and jmse sums are zero, so it gets
			// neither a chart entry nor a cached id list.
			if(entry.getValue().compareTo(BigDecimal.ZERO)==0){
				if(jmCollectMap.get(entry.getKey()).compareTo(BigDecimal.ZERO)==0){
					continue;
				}
			}
			// A null result from the helper is turned into zero before the ratio is scaled, so the
			// multiplication below never sees null.
			BigDecimal nsratio = BigDecimalUtil.divideObject(entry.getValue(), taxTotal, 4, 4);
			if (nsratio == null) {
				nsratio = BigDecimal.ZERO;
			}
			// Scales the fraction to a percentage: a quotient of 0.2500 becomes 25.0000 and is
			// later shown as "25.00%".
			nsratio = nsratio.multiply(new BigDecimal(100));
			BigDecimal jmratio = BigDecimalUtil.divideObject(jmCollectMap.get(entry.getKey()), jmtaxTotal, 4, 4);
			if (jmratio == null) {
				jmratio = BigDecimal.ZERO;
			}
			jmratio = jmratio.multiply(new BigDecimal(100));
			objList.add(setDatatoCustom(entry.getValue(),jmCollectMap.get(entry.getKey()),TctsaSysTaxTypeEnum.getTaxNameByType(entry.getKey()),entry.getKey(),"#FFC53D","#40A9FF",nsratio,jmratio));
			// Records the statistic row ids behind each charted type, keyed by type, for the
			// detail drill-down.
			List<Long> pkidList = typeGroups.getOrDefault(entry.getKey(), new ArrayList<>()).stream().map(s->s.getLong("id")).collect(Collectors.toList());
			pkids.put(entry.getKey(),pkidList);
		}
		Label taxTotalLabel=(Label)view.getControl("labelap2");
		// Shows the grand total in units of ten thousand, rounded half-up to two decimals; for
		// example, 123456 becomes 12.35.
		taxTotalLabel.setText(String.valueOf(taxTotal.divide(BigDecimal.valueOf(10000L),2,RoundingMode.HALF_UP)));
		// An empty map stores null under pkidscache, so a cache reader must handle a null value.
		pagecacheInput.put("pkidscache",EmptyCheckUtils.isEmpty(pkids)?null: SerializationUtils.toJsonString(pkids));
		CustomControl control=(CustomControl)view.getControl(CUSTOM_CONTROL);
		// The control's previous data is released before the new series is set.
		control.release();
		Map<String,Object> map=new HashMap<>(16);
		map.put("data",objList);
		control.setData(map);
	}

	/**
	 * Builds one chart entry: amounts in units of ten thousand, the type name, the type id as a
	 * string, the two percentage strings and the bar colors under itemStyle.
	 */
	private static HashMap setDatatoCustom(BigDecimal zzsTaxTotal, BigDecimal zzsReductTotal,String taxname,long taxtype,String nszecolor,String jmsecolor,BigDecimal nsratio,BigDecimal jmratio) {
		HashMap<String,Object> sbData=new HashMap();
		HashMap<String,String> colorData=new HashMap();
		colorData.put("nszecolor",nszecolor);
		colorData.put("jmsecolor",jmsecolor);
		// Dividing by 10000 always gives an exact decimal, so the unscaled divide cannot throw;
		// for example, 1234567 becomes 123.4567 and then 123.46.
		sbData.put("nsze",zzsTaxTotal.divide(new BigDecimal(10000)).setScale(2, RoundingMode.HALF_UP));
		sbData.put("jmse",zzsReductTotal.divide(new BigDecimal(10000)).setScale(2, RoundingMode.HALF_UP));
		sbData.put("taxname",taxname);
		sbData.put("taxtype",taxtype+"");
		// The "0.00#" pattern keeps two to three decimals before the percent sign is appended.
		sbData.put("nsratio", BigDecimalUtil.format(nsratio, "0.00#") + "%");
		sbData.put("jmratio", BigDecimalUtil.format(jmratio, "0.00#") + "%");
		sbData.put("itemStyle",colorData);
		return sbData;
	}

	private static QFilter getQFilter(Date startdate, Date enddate) {

		// Rows must start on or after startdate and end on or before enddate, so only periods
		// lying wholly inside the range match.
		QFilter qFilter=new QFilter("skssqq", ">=", startdate);
		// Both dates are required; if either is empty, a business exception is thrown instead of
		// returning a filter.
		if(!EmptyCheckUtils.isEmpty(startdate)&&!EmptyCheckUtils.isEmpty(enddate)){
			QFilter endFilter= new QFilter("skssqz", "<=", enddate);
			qFilter.and(endFilter);
			return qFilter;
		}else{
			throw new KDBizException(ResManager.loadKDString("查询范围时间不正确", "SingleOrgTaxstatiticsHelper_1", "taxc-tctsa-business", new Object[0]));

		}
	}
	/**打开明细表
	 */
	public static void openTjsjReport(List<Long> pkids, IFormView view) {
		if (EmptyCheckUtils.isEmpty(pkids)){
			return;
		}
		ReportShowParameter reportShowParameter = new ReportShowParameter();
		// The suffix gives the report a page id distinct from the calling view's own page id.
		reportShowParameter.setPageId(view.getPageId()+ "abcd");
		reportShowParameter.setFormId("tctsa_statistics_detail");
		reportShowParameter.setCustomParam("ids",pkids);
		reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		view.showForm(reportShowParameter);
	}


}
