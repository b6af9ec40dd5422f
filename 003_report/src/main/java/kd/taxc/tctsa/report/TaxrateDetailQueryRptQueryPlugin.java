/*
 * Builds the rows of a tax-rate detail report by reading the report filter items and turning them
 * into ORM filters for the chosen period and for the same period one year earlier. It queries
 * declaration records from tctb_tjsjb once with each filter set and can narrow both results by
 * industry using tax-subject records grouped by org. It then emits one detail row per
 * current-period record, pairs it with a prior-year record where one matches, appends a subtotal
 * after each group and a grand total at the end, and returns the rows as an Algo DataSet. When the
 * tax-type filter is the TAX_FCS type, records sharing org and period are merged and ratios are
 * computed as (ynse - jmse) / yssr. For any other tax type the stored fsl value is used.
 */
package kd.taxc.tctsa.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;
import kd.taxc.tctsa.common.entity.TaxrateDetailBean;
import kd.taxc.tctsa.common.enums.TaxrateColEnum;
import kd.taxc.tctsa.common.enums.TaxrateDimensionEnum;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.helper.TaxcMainServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.BizCommomUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.StringUtil;
import kd.taxc.tctsa.common.util.TctsaUtils;

/**
 * 税率明细查询表查询插件
 */

public class TaxrateDetailQueryRptQueryPlugin extends AbstractReportListDataPlugin {
	/**
	 * Only used to log the declaretype filter value and the QFilter built from it.
	 */
	private static Log logger = LogFactory.getLog(TaxrateDetailQueryRptQueryPlugin.class);
	@Override
	public DataSet query(ReportQueryParam reportQueryParam, Object params) throws Throwable {
		// The second argument is not used; all work is driven by the filter held in
		// reportQueryParam.
		return getFilter(reportQueryParam);
	}
	
	/**
	 * 1.获取过滤条件
	 * 2.根据过滤条件查询
	 * 3.查询的字典转换成显示字句
	 * 4.创建查询数据集
	 * @param reportQueryParam
	 * @return
	 */
	private DataSet getFilter(ReportQueryParam reportQueryParam) {
		FilterInfo filterInfo = reportQueryParam.getFilter();
		List<FilterItemInfo> filterItemInfos = filterInfo.getFilterItems();
		// A report with no filter items at all is rejected before any query runs.
		if (CollectionUtils.isEmpty(filterItemInfos)) {
			throw new  KDBizException(ResManager.loadKDString("过滤条件不能为空",
					"TaxrateDetailQueryRptQueryPlugin_0", "taxc-tctsa-report",
					new Object[0]));
		}
		//归集维度
		FilterItemInfo groupItemInfo = null;
		FilterItemInfo orgsItemInfo = null;
		FilterItemInfo taxtypeItemInfo = null;

		// If several items share a prop name (case-insensitive), the last one wins.
		for (FilterItemInfo itemInfo : filterItemInfos) {
			if ("dimension".equalsIgnoreCase(itemInfo.getPropName())) {
				groupItemInfo = itemInfo;
			}else if("orgs".equalsIgnoreCase(itemInfo.getPropName())){
				orgsItemInfo = itemInfo;
			}else if("taxtype".equalsIgnoreCase(itemInfo.getPropName())){
				taxtypeItemInfo = itemInfo;
			}

		}
		// 纳税组织id
		List<Long> orgsList = new ArrayList<>(16);
		// The org list is taken only when the value is a non-empty List, cast unchecked to Long
		// ids; any other value leaves it empty, and the check below then returns an empty report.
		if(orgsItemInfo != null && orgsItemInfo.getValue() instanceof List && ((List) orgsItemInfo.getValue()).size()!= 0){
			orgsList = (List<Long>)orgsItemInfo.getValue();
		}
		List<RowMetaMsgInfo> cols = new ArrayList<>(16);
		if (groupItemInfo != null){
			// The column layout is keyed by the first column of the selected dimension; later code
			// reads cols.get(0) as the grouping column, so cols needs at least one entry there.
			cols = TaxrateColEnum.createDynamicCol(TaxrateDimensionEnum.getEnumByCode(String.valueOf(groupItemInfo.getValue())).getFirstColEnum().getRowMetaMsgInfo().getFieldId());
		}

		// 纳税组织为空 直接返回空表
		if (null != orgsList && orgsList.size() == 0) {
			// Returning a zero-row set with the same columns keeps the report header without
			// querying.
			return emptyResultDataSet(cols);
		}

		// The "year" list holds current-period filters and "lastyear" the same filters with dates
		// moved back one year.
		Map<String, List<QFilter>> qFiltersMap = getFilter(filterInfo);
		List<QFilter> qFilters = qFiltersMap.get("year");
		List<QFilter> lastqFilters = qFiltersMap.get("lastyear");
		//行业代码
		List<QFilter> codeandnameFilter = qFilters.stream().filter(f -> f.toString().contains("codeandname in")).collect(Collectors.toList());
		//行业代码不作为申报数据的查询条件
		qFilters.removeIf(item -> item.toString().contains("codeandname in"));
		lastqFilters.removeIf(item -> item.toString().contains("codeandname in"));
		//申报数据查询
		DynamicObjectCollection collection = QueryServiceHelper.query("tctb_tjsjb",
				"id,type,org,skssqq,skssqz,declarestatus,taxtype,apanage,yssr,bqybtse,jmse,fsl,datatype,ynse,sbbid,formno",
				qFilters.toArray(new QFilter[0]));
		// Same field list as the current query, so prior-year rows can be read with the same keys.
		DynamicObjectCollection lastcollection = QueryServiceHelper.query("tctb_tjsjb",
				"id,type,org,skssqq,skssqz,declarestatus,taxtype,apanage,yssr,bqybtse,jmse,fsl,datatype,ynse,sbbid,formno",
				lastqFilters.toArray(new QFilter[0]));
		// With no current-period rows the report is empty even if prior-year rows exist.
		if (null == collection || collection.size() == 0) {
			return emptyResultDataSet(cols);
		}
		//行业代码
		List<Long> codeandname = CollectionUtils.isEmpty(codeandnameFilter) ? null : getCodeAndName(filterInfo);
		Map<Long, List<DynamicObject>> taxinfos = queryTaxMainInfo(orgsList,codeandname);
		//按行业代码过滤时，剔除本期/同期中没有匹配纳税主体的组织数据
		if(codeandname != null){
			// Rows whose org has no tax subject in the chosen industries are removed from both
			// periods, so unmatched prior-year rows cannot pair later.
			collection.removeIf(v -> !taxinfos.containsKey(v.get("org")));
			lastcollection.removeIf(v -> !taxinfos.containsKey(v.get("org")));
		}
		return matchResultAndFilter(collection, cols, lastcollection, taxinfos,taxtypeItemInfo);
	}
	
	/**
	 * Builds a zero-row DataSet whose RowMeta comes from cols, under the same Algo name as the
	 * full result.
	 */
	private DataSet emptyResultDataSet(List<RowMetaMsgInfo> cols) {
		RowMeta rowMeta = BizCommomUtil.createRowMeta(cols);
		CollectionInput inputs = new CollectionInput(rowMeta, new ArrayList<>());
		return Algo.create(this.getClass().getName() + "taxratedetailqueryrpt").createDataSet(new Input[]{inputs});
	}
	
	/**
	 * 获取纳税主体信息接口，返回组织维度，
	 */
	private Map<Long, List<DynamicObject>> queryTaxMainInfo(List<Long> orgs,List<Long> codeandname) {
		// Returns a map from org id to its tax-subject records; it feeds the industry narrowing
		// and the industryname/managareas columns of each row.
		List<DynamicObject> labels = TaxcMainServiceHelper.getTaxcMain(orgs,null);
		if (!CollectionUtils.isEmpty(codeandname)) {
			// Keeps only subjects whose codeandname id is in the selected list; an empty or null
			// list keeps all.
			labels = labels.stream().filter(v -> codeandname.contains(v.getLong("codeandname.id"))).collect(Collectors.toList());
		}
		return labels.stream().collect(Collectors.groupingBy(s -> s.getLong("orgid.id")));
	}	

	/**
	 * 获取过滤条件
	 * 
	 * @param filterInfo
	 * @return
	 */
	private Map<String, List<QFilter>> getFilter(FilterInfo filterInfo) {
		// Each item with a non-null value is turned into a filter twice: offset 0 for the current
		// period and offset 1 for the prior year.
		List<FilterItemInfo> list = filterInfo.getFilterItems();
		List<QFilter> qFilters = new ArrayList<>();
		List<QFilter> lastqFilters = new ArrayList<>();
		for (FilterItemInfo filter : list) {
			if(null == filter || null == filter.getValue()) {
				continue;
			}
			QFilter qFilter = getFilterByName(filter,0);
			if (null != qFilter) {
				qFilters.add(qFilter);
			}
			QFilter lastqFilter = getFilterByName(filter,1);
			if (null != qFilter) {
				lastqFilters.add(lastqFilter);
			}
		}
		// The keys "year" and "lastyear" are the ones the caller reads back.
		Map<String, List<QFilter>> map = new HashMap<>(16);
		map.put("year", qFilters);
		map.put("lastyear", lastqFilters);
		return map;
	}

	/**
	 * Returns the ids from the first industryname item whose value is a DynamicObjectCollection,
	 * or null when there is none.
	 */
	private List<Long> getCodeAndName(FilterInfo filterInfo){
		List<FilterItemInfo> list = filterInfo.getFilterItems();
		for (FilterItemInfo filterItemInfo : list) {
			String name = filterItemInfo.getPropName();
			Object value = filterItemInfo.getValue();
            switch (name) {
				case "industryname":
					if (value instanceof DynamicObjectCollection) {
						return ((DynamicObjectCollection) value).stream().map(v -> v.getLong("id")).collect(Collectors.toList());
					}
					break;
				default:
					break;
            }
		}
		return null;
	}
	/**
	 * 单个过滤条件
	 * 
	 * @param filterItemInfo
	 * @param yearOffset 日期往前推的年数，0为本期，1为同期
	 * @return
	 */
	private QFilter getFilterByName(FilterItemInfo filterItemInfo,int yearOffset) {
		// Returns null for unknown prop names and for known names whose value is not of the
		// expected type, so the caller skips them.
		QFilter qFilter = null;
		List<Long> ids;
		String name = filterItemInfo.getPropName();
		Object value = filterItemInfo.getValue();
		switch (name) {
		case "taxtype":
			if(value instanceof DynamicObject){
			Long typeid = ((DynamicObject) value).getLong("id");
			qFilter = new QFilter(name, "=", typeid);
			}
			break;
		case "startdate":
			// The lower bound is the first day of the chosen month, moved back yearOffset years; a
			// mid-month date in year Y with offset 1 becomes the first day of that month in year
			// Y-1.
			qFilter = new QFilter("skssqq", ">=", DateUtils.addYear(DateUtils.getFirstDateOfMonth((Date) filterItemInfo.getValue()), -yearOffset));
			break;
		case "enddate":
			// The upper bound on skssqz is the month end computed by
			// DateUtils.getLastDateOfMonth2, moved back yearOffset years the same way.
			qFilter = new QFilter("skssqz", "<=", DateUtils.addYear(DateUtils.getLastDateOfMonth2((Date) filterItemInfo.getValue()), -yearOffset));
			break;
		case "orgs":
			if (value instanceof DynamicObjectCollection) {
				// Grouping by id is used only to collect the distinct ids from the keySet.
				Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream().collect(Collectors.groupingBy(s -> s.getLong("id")));
				qFilter = new QFilter("org", "in", groups.keySet());
			}else if(value instanceof  List && ((List) value).size()!= 0){
				// A plain List value is passed as an array of its elements.
				qFilter = new QFilter("org", "in", ((List) value).toArray());
			}
			break;
		case "ids":
			if (value != null) {
				// The value is cast unchecked to a list of Long ids.
				ids = (List<Long>) value;
				qFilter = new QFilter("id", "in", ids);
			}
        	break;
		//经营地
		case "manageareas":
			if (value instanceof DynamicObjectCollection) {
				Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream().collect(Collectors.groupingBy(s -> s.getLong("id")));
				qFilter = new QFilter("orgattr.fbasedataid.id", "in", groups.keySet());
			}
			break;
		case "industrycode":
			if (value instanceof DynamicObjectCollection) {
				Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream().collect(Collectors.groupingBy(s -> s.getLong("id")));
				qFilter = new QFilter("codeandname.id", "in", groups.keySet());
			}
			break;
		case "industryname":
			if (value instanceof DynamicObjectCollection) {
				Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream().collect(Collectors.groupingBy(s -> s.getLong("id")));
				// The field name "codeandname" here is the text the caller matches to pull this
				// filter out.
				qFilter = new QFilter("codeandname", "in", groups.keySet());
			}
			break;
		case "declaretype":
			if (filterItemInfo.getValue() != null) {
				logger.info("申报表类型为: " + filterItemInfo.getValue().toString());
				// The value is split on commas and empty pieces are dropped; "a,,b" gives [a, b].
				List<String> declaretypeFilter = Arrays.stream(filterItemInfo.getValue().toString().split(",")).filter(v -> StringUtil.isNotEmpty(v)).collect(Collectors.toList());
				qFilter = new QFilter("type", "in", declaretypeFilter);
				logger.info("qFilter为: " + qFilter.getValue().toString());
			}
			break;
		default:
			return null;
		}
		return qFilter;
	}
	
	/**
	 * 根据结果集和过滤条件进行匹配
	 * @param collectionResults
	 * @param cols
	 * @return
	 */
	private DataSet matchResultAndFilter(DynamicObjectCollection collectionResults, List<RowMetaMsgInfo> cols,
										 DynamicObjectCollection lastcollectionResults,Map<Long, List<DynamicObject>> taxinfos, FilterItemInfo taxtypeItemInfo){
		// colls holds one map per detail row, keyed by the query field names that createRow and
		// createTotalRow read.
		List<Map<String,Object>> colls = new ArrayList<>(10);
		RowMetaMsgInfo groupCol = cols.get(0);
		Map<String, Object> resRow = null;
		List<TaxrateDetailBean> yeartaxrateDetailBeanList = new ArrayList<>(16);
		List<TaxrateDetailBean> lasttaxrateDetailBeanList = new ArrayList<>(16);
		Boolean isfcs = false;
		//判断是否是房产税
		if(taxtypeItemInfo != null && taxtypeItemInfo.getValue() instanceof DynamicObject && TctsaSysTaxTypeEnum.TAX_FCS.getTaxType() == ((DynamicObject)taxtypeItemInfo.getValue()).getLong("id")){
			isfcs = true;
			//获取当期申报list
			getTaxrateDetailBeanList(collectionResults,yeartaxrateDetailBeanList);
			//获取同期申报list
			getTaxrateDetailBeanList(lastcollectionResults,lasttaxrateDetailBeanList);
			for(TaxrateDetailBean bean : yeartaxrateDetailBeanList){
				resRow = new HashMap<>(16);
				// Only the "name" entry of the looked-up org info is used, as the display value of
				// the orgid column.
				String orgname = TctsaUtils.getInfoByOrgIdFromErp(String.valueOf(bean.getOrgid()),
						new String[]{"number", "name", "uniformsocialcreditcode", "frepresentative",
						"registeredcapital", "establishmentdate", "bankaccount", "depositbank"}).get("name");
				resRow.put("orgid", orgname);
				resRow.put("taxtype", bean.getTaxtypeid());
				resRow.put("skssqq", bean.getSkssqq());
				resRow.put("skssqz", bean.getSkssqz());
				resRow.put("sbbid",bean.getSbbid());
				resRow.put("bqybtse", bean.getYnse());
				resRow.put("jmse", bean.getJmse());
				resRow.put("yssr", bean.getYssr());
				/*判断本期应纳税所得额是否为0*/
				BigDecimal fsl = BigDecimal.ZERO;
				// A zero taxable income gives "-" instead of dividing by zero.
				if (BigDecimal.ZERO.compareTo(bean.getYssr()) == 0){
					resRow.put("fsl", "-");
				}else{
					//要计算得出 本期实纳/本期应税所得额 出来
					fsl = BigDecimalUtil.divideObject(BigDecimalUtil.subtractObject(bean.getYnse(),bean.getJmse()),bean.getYssr(),4);
					if(fsl == null){
						fsl = BigDecimal.ZERO;
					}
					fsl = fsl.multiply(new BigDecimal(100)).setScale(2,4);
					resRow.put("fsl",fsl + "%");
				}
				//查询同期
				for (TaxrateDetailBean lastbean : lasttaxrateDetailBeanList) {
					//id匹配 同时以年为单位，起始时间都+1年之后要相等
					if (bean.getOrgid().compareTo(lastbean.getOrgid()) != 0
							|| bean.getSkssqq().compareTo(DateUtils.addYear(lastbean.getSkssqq(),1)) != 0
							|| bean.getSkssqz().compareTo(DateUtils.addYear(lastbean.getSkssqz(),1)) != 0
					) {
						resRow.put("lastcurrentpay", "-");
						resRow.put("lasttaxableincome", "-");
						resRow.put("lastjmse", "-");
						resRow.put("lasttaxratio", "-");
						resRow.put("comparedrate", "-");
					} else {
						resRow.put("lastcurrentpay", lastbean.getYnse());
						resRow.put("lasttaxableincome", lastbean.getYssr());
						resRow.put("lastjmse", lastbean.getJmse());
						//要计算得出 同期实纳/同期应税所得额 出来
						BigDecimal lasttaxratio = BigDecimal.ZERO;
						if (BigDecimal.ZERO.compareTo(lastbean.getYssr()) == 0) {
							resRow.put("lasttaxratio","-");
						}else{
							lasttaxratio = BigDecimalUtil.divideObject(BigDecimalUtil.subtractObject(lastbean.getYnse(),lastbean.getJmse()),lastbean.getYssr(),4);
							if(lasttaxratio == null){
								lasttaxratio = BigDecimal.ZERO;
							}
							lasttaxratio = lasttaxratio.multiply(new BigDecimal(100)).setScale(2,4);
							resRow.put("lasttaxratio",lasttaxratio + "%");
						}
						//如果同期税率不为0，则进行同比变化率计算 ,同期同比变化率 =  （本期实纳/应税所得额 - 同期实纳/应税所得额） / 同期实纳/应税所得额
						if(BigDecimal.ZERO.compareTo(lastbean.getYssr()) != 0 && BigDecimal.ZERO.compareTo(bean.getYssr()) != 0 && BigDecimal.ZERO.compareTo(lasttaxratio) != 0){
							BigDecimal comparedrateBigDecimal =  BigDecimalUtil.divideObject(BigDecimalUtil.subtractObject(fsl,lasttaxratio),lasttaxratio,4);
							if(comparedrateBigDecimal == null){
								comparedrateBigDecimal = BigDecimal.ZERO;
							}
							comparedrateBigDecimal = comparedrateBigDecimal.multiply(new BigDecimal(100)).setScale(2,4);
							resRow.put("comparedrate", comparedrateBigDecimal + "%");
						}else{
							resRow.put("comparedrate", "-");
						}
						break;
					}
				}
				// taxinfos may have no entry for this org; setManagareas then leaves industryname
				// and managareas unset.
				List<DynamicObject> taxinfoList = taxinfos.get(bean.getOrgid());
				setManagareas(taxinfoList, resRow);
				// After merging, form number and table type come from the first record of the
				// org-period.
				resRow.put("sbbno", bean.getFormno());
				resRow.put("tabletype", bean.getTabletype());
				colls.add(resRow);
			}

		}else{
			// Outside the property-tax path every declaration record becomes its own row, with no
			// merging.
			for (DynamicObject result : collectionResults) {
				resRow = new HashMap<>(16);
				Long orgid = result.getLong("org");
				Long taxtypeid = result.getLong("taxtype");
				Date skssqq = result.getDate("skssqq");
				Date skssqz = result.getDate("skssqz");
				String orgname = TctsaUtils.getInfoByOrgIdFromErp(String.valueOf(orgid),
						new String[]{"number", "name", "uniformsocialcreditcode", "frepresentative",
						"registeredcapital", "establishmentdate", "bankaccount", "depositbank"}).get("name");
				resRow.put("orgid", orgname);
				resRow.put("taxtype", taxtypeid);
				resRow.put("skssqq", skssqq);
				resRow.put("skssqz", skssqz);
				resRow.put("sbbid",result.getString("sbbid"));
				// Amounts are rounded half-up to 2 decimals (mode 4 is ROUND_HALF_UP).
				resRow.put("bqybtse", result.getBigDecimal("ynse").setScale(2, 4));
				resRow.put("jmse", result.getBigDecimal("jmse").setScale(2, 4));
				resRow.put("yssr", result.getBigDecimal("yssr").setScale(2, 4));
				BigDecimal yssr = result.getBigDecimal("yssr").setScale(2, 4);
				/*判断本期应纳税所得额是否为0*/
				if (BigDecimal.ZERO.compareTo(yssr) == 0){
					resRow.put("fsl", "-");
				}else{
					//要计算得出 本期实纳/本期应税所得额 出来
					BigDecimal fsl = result.getBigDecimal("fsl").multiply(new BigDecimal(100)).setScale(2,4);
					resRow.put("fsl",fsl + "%");
				}
				//查询同期
				for (DynamicObject lastresult : lastcollectionResults) {
					//id匹配 同时以年为单位，起始时间都+1年之后要相等
					if (orgid.longValue() != lastresult.getLong("org")
							|| taxtypeid.longValue() != lastresult.getLong("taxtype")
							|| skssqq.compareTo(DateUtils.addYear(lastresult.getDate("skssqq"),1)) != 0
							|| skssqz.compareTo(DateUtils.addYear(lastresult.getDate("skssqz"),1)) != 0
					) {
						resRow.put("lastcurrentpay", "-");
						resRow.put("lasttaxableincome", "-");
						resRow.put("lastjmse", "-");
						resRow.put("lasttaxratio", "-");
						resRow.put("comparedrate", "-");
					} else {
						resRow.put("lastcurrentpay", lastresult.getBigDecimal("ynse").setScale(2, 4));
						resRow.put("lasttaxableincome", lastresult.getBigDecimal("yssr").setScale(2, 4));
						resRow.put("lastjmse", lastresult.getBigDecimal("jmse").setScale(2, 4));
						BigDecimal lastyssr = lastresult.getBigDecimal("yssr").setScale(2, 4);
						/*判断同期应纳税所得额是否为0*/
						if (BigDecimal.ZERO.compareTo(lastyssr) == 0) {
							resRow.put("lasttaxratio","-");
						}else{
							//要计算得出 同期实纳/同期应税所得额 出来
							resRow.put("lasttaxratio",lastresult.getBigDecimal("fsl").multiply(new BigDecimal(100)).setScale(2,4) + "%");
						}
						//如果同期税率不为0，则进行同比变化率计算 ,同期同比变化率 =  （本期实纳/应税所得额 - 同期实纳/应税所得额） / 同期实纳/应税所得额
						if(BigDecimal.ZERO.compareTo(lastyssr) != 0 && BigDecimal.ZERO.compareTo(yssr) != 0 && BigDecimal.ZERO.compareTo(lastresult.getBigDecimal("fsl")) != 0){
							// The change rate uses the raw stored fsl values; a current 0.03 and
							// prior 0.02 give 0.01 / 0.02 = 0.5, shown as "50.00%".
							BigDecimal comparedrateBigDecimal = BigDecimalUtil.divideObject(BigDecimalUtil.subtractObject(result.getBigDecimal("fsl"),lastresult.getBigDecimal("fsl")),lastresult.getBigDecimal("fsl"),4);
							if(comparedrateBigDecimal == null){
								comparedrateBigDecimal = BigDecimal.ZERO;
							}
							comparedrateBigDecimal = comparedrateBigDecimal.multiply(new BigDecimal(100)).setScale(2,4);
							resRow.put("comparedrate", comparedrateBigDecimal + "%");
						}else{
							resRow.put("comparedrate", "-");
						}
						break;
					}
				}
				List<DynamicObject> taxinfoList = taxinfos.get(orgid);
				setManagareas(taxinfoList, resRow);
				resRow.put("sbbno", result.getString("formno"));
				resRow.put("tabletype", result.getString("type"));
				colls.add(resRow);
			}
		}
		//按归集维度分组，key为当期的种类
		Map<String, List<Map<String, Object>>> key2GroupListMap = colls.stream().collect(Collectors.groupingBy(k -> k.get(groupCol.getQueryFiled()) == null ? "" : String.valueOf(k.get(groupCol.getQueryFiled()))));
		Collection<Object[]> coll = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, Object>>> entry : key2GroupListMap.entrySet()) {
			for (Map<String, Object> map : entry.getValue()) {
				// Every detail row of a group is emitted before that group's subtotal row.
				Object[] resRowData = createRow(map, cols);
				coll.add (resRowData);
			}
			Object[] resRowData = createTotalRow(entry.getValue(), entry.getKey(), cols, "subtotal",isfcs);
			coll.add( resRowData);
		}
		//创建合计行
		coll.add(createTotalRow(colls, null, cols, "alltotal",isfcs));

		RowMeta rowMeta = BizCommomUtil.createRowMeta(cols);

		CollectionInput inputs = new CollectionInput(rowMeta, coll);

		return Algo.create(this.getClass().getName() + "taxratedetailqueryrpt").createDataSet(new Input[]{inputs});
	
	}

	/**
	 * 获取管理地域
	 * @param taxinfoList
	 * @param resRow
	 */
	private void setManagareas(List<DynamicObject> taxinfoList, Map<String, Object> resRow) {
		// industryname comes from the first tax subject of the org; managareas is overwritten by
		// each later orgattr entry whose group number is "regulated_areas", so the last one found
		// across all subjects is kept.
		if(taxinfoList != null && taxinfoList.size() > 0){
			resRow.put("industryname",taxinfoList.get(0).getString("codeandname.name"));

			for(DynamicObject dynamicObject : taxinfoList){
				if (!CollectionUtils.isEmpty(dynamicObject.getDynamicObjectCollection("orgattr"))) {
					for (DynamicObject orgattrObj : dynamicObject.getDynamicObjectCollection("orgattr")) {
						if ("regulated_areas".equalsIgnoreCase(orgattrObj.getString("fbasedataid.group.number"))) {
							resRow.put("managareas", orgattrObj.getString("fbasedataid.name"));
						}
					}
				}
			}
		}
	}

	/**
	 * Merges records with the same org and period into one bean, adding their ynse, jmse and yssr;
	 * tax type, sbbid, fsl, form number and type are kept from the first record seen.
	 */
	private void getTaxrateDetailBeanList(DynamicObjectCollection collectionResults,List<TaxrateDetailBean> taxrateDetailBeanList ) {
		List<String> addedKeys = new ArrayList<>(16);
		for (DynamicObject result : collectionResults) {
			//由组织+时间组成key，判断是否已经添加过该组织
			String combDate = result.getLong("org") + "-" + result.getString("skssqq") + "-" + result.getString("skssqz");
			if(addedKeys.contains(combDate)){
				taxrateDetailBeanList.forEach(v ->{
					// The bean to update is found again by comparing org and both dates, not by
					// the key string.
					if(result.getLong("org") == v.getOrgid() && result.getDate("skssqq").compareTo(v.getSkssqq())==0 && result.getDate("skssqz").compareTo(v.getSkssqz())==0){
						v.setYnse(BigDecimalUtil.addObject(v.getYnse(), result.getBigDecimal("ynse").setScale(2, 4)));
						v.setJmse(BigDecimalUtil.addObject(v.getJmse(), result.getBigDecimal("jmse").setScale(2, 4)));
						v.setYssr(BigDecimalUtil.addObject(v.getYssr(), result.getBigDecimal("yssr").setScale(2, 4)));
					}
				});
			}else{
				addedKeys.add(combDate);
				taxrateDetailBeanList.add(new TaxrateDetailBean(result.getLong("org"), result.getLong("taxtype"),
						result.getDate("skssqq"), result.getDate("skssqz"), result.getString("sbbid"), result.getBigDecimal("ynse").setScale(2, 4), result.getBigDecimal("jmse").setScale(2, 4),
						result.getBigDecimal("yssr").setScale(2, 4), result.getBigDecimal("fsl"), result.getString("formno"), result.getString("type")));
			}
		}

	}
	
	/**
	 * 创建合计行，目前合计行所有列只处理申报金额
	 * 
	 * @param tempMapList 当前分组数据集
	 * @param key 分组字段值
	 * @param cols 字段集合
	 * @param type 合计行类型，是合计行还是小计行
	 * @return 合计行数据
	 */
	private Object[] createTotalRow(List<Map<String, Object>> tempMapList, String key, List<RowMetaMsgInfo> cols,String type,Boolean isfcs) {
		// Column 0 holds the label: the group value for a subtotal, the localized subtotal label
		// when that value is empty, and the localized total label for the grand total.
		Object[] row = new Object[cols.size()];
		if ("subtotal".equals(type)) {
			if (StringUtils.isEmpty(key)) {
				row[0] = ResManager.loadKDString("小计", "TaxrateDetailQueryRptQueryPlugin_1", "taxc-tctsa-report",
						new Object[0]);
			} else {
				row[0] = key;
			}
		} else {
			row[0] = ResManager.loadKDString("合计", "TaxrateDetailQueryRptQueryPlugin_2", "taxc-tctsa-report",
					new Object[0]);
		}
		//本期实纳
		String currentpaycoltotal = "0.0";
		//本期应税所得额
		String taxableincomecoltotal = "0.0";
		//本期实纳/本期应税所得额
		String taxratiocoltotal = "0.0";
		//同期实纳
		String lastcurrentpaycoltotal = "0.0";
		//同期应税所得额
		String lasttaxableincomecoltotal = "0.0";
		//同期实纳/同期应税所得额
		String lasttaxratiocoltotal = "0.0";
		//同期同比变化率
		String comparedratecoltotal = "0.0";
		// Totals are carried as strings and re-summed with BigDecimalUtil.addObject, so the "-"
		// marker can replace a number in the same variable.
		String taxsavingscoltotal = "0.0";
		String lasttaxsavingscoltotal = "0.0";
		Boolean lastcurrentpayAllDash = false;
		Boolean lasttaxableincomeAllDash = false;
		Boolean lasttaxsavingsAllDash = false;
		// Each of the three loops sets its flag only if every row has "-" in that prior-year
		// column; the first numeric value clears it, and an empty list leaves it false.
		for (Map<String, Object> tempMap : tempMapList) {
			if (!("-".equals(tempMap.get("lastcurrentpay")))) {
				lastcurrentpayAllDash = false;
				break;
			}
			lastcurrentpayAllDash = true;
		}
		for (Map<String, Object> tempMap : tempMapList) {
			if (!("-".equals(tempMap.get("lasttaxableincome")))) {
				lasttaxableincomeAllDash = false;
				break;
			}
			lasttaxableincomeAllDash = true;
		}
		for (Map<String, Object> tempMap : tempMapList) {
			if (!("-".equals(tempMap.get("lastjmse")))) {
				lasttaxsavingsAllDash = false;
				break;
			}
			lasttaxsavingsAllDash = true;
		}
        // Prior-year columns that are not all "-" are summed with "-" counted as zero.
        for(Map<String, Object> temp : tempMapList){
			currentpaycoltotal = BigDecimalUtil.addObject(currentpaycoltotal,temp.get("bqybtse")) + "";
			taxableincomecoltotal = BigDecimalUtil.addObject(taxableincomecoltotal,temp.get("yssr")) + "";
			taxsavingscoltotal = BigDecimalUtil.addObject(taxsavingscoltotal,temp.get("jmse"))+ "";
			//如果是全部同期数据都为"-"，则最后一列总计为"-"
			if (lastcurrentpayAllDash) {
				lastcurrentpaycoltotal = "-";
			} else {
				lastcurrentpaycoltotal = BigDecimalUtil.addObject(lastcurrentpaycoltotal,"-".equals(temp.get("lastcurrentpay")) ? BigDecimal.ZERO:temp.get("lastcurrentpay")) + "";
			}
			if (lasttaxableincomeAllDash) {
				lasttaxableincomecoltotal = "-";
			} else {
				lasttaxableincomecoltotal = BigDecimalUtil.addObject(lasttaxableincomecoltotal,"-".equals(temp.get("lasttaxableincome")) ? BigDecimal.ZERO:temp.get("lasttaxableincome")) + "";
			}
			if (lasttaxsavingsAllDash) {
				lasttaxsavingscoltotal = "-";
			} else {
				lasttaxsavingscoltotal = BigDecimalUtil.addObject(lasttaxsavingscoltotal,"-".equals(temp.get("lastjmse")) ? BigDecimal.ZERO:temp.get("lastjmse")) + "";
			}
		}
		//分母为0结果为"-"
		if(BigDecimal.ZERO.compareTo(new BigDecimal(taxableincomecoltotal)) == 0){
			taxratiocoltotal = "-";
		}else{
			//本期实纳/本期应税所得额

			BigDecimal tempTaxratiocoltotal = isfcs?
					BigDecimalUtil.divideObject(BigDecimalUtil.subtractObject(currentpaycoltotal,taxsavingscoltotal),taxableincomecoltotal,4):
					BigDecimalUtil.divideObject(currentpaycoltotal,taxableincomecoltotal,4);
			if(tempTaxratiocoltotal == null){
				tempTaxratiocoltotal = BigDecimal.ZERO;
			}
			taxratiocoltotal =  tempTaxratiocoltotal.multiply(new BigDecimal(100)).setScale(2,4) + "%";
		}
		//如果同期应税所得额为"-"，则最后结果为"-"，同时当分母为0时，也直接赋值为"-"，防止除数为0报错
		if ("-".equals(lasttaxableincomecoltotal) || "-".equals(lastcurrentpaycoltotal) || BigDecimal.ZERO.compareTo(new BigDecimal(lasttaxableincomecoltotal)) == 0) {
			lasttaxratiocoltotal = "-";
		} else {
			//同期实纳/同期应税所得额
			BigDecimal tempLasttaxratiocoltotal = isfcs?
					BigDecimalUtil.divideObject(BigDecimalUtil.subtractObject(lastcurrentpaycoltotal,lasttaxsavingscoltotal),lasttaxableincomecoltotal,4):
					BigDecimalUtil.divideObject(lastcurrentpaycoltotal,lasttaxableincomecoltotal,4);
			if(tempLasttaxratiocoltotal == null){
				tempLasttaxratiocoltotal = BigDecimal.ZERO;
			}
			lasttaxratiocoltotal =  tempLasttaxratiocoltotal.multiply(new BigDecimal(100)).setScale(2,4) + "%";
		}
		//如果同期的实纳/应税所得额不为"-"，则根据本期/同期的比率求出同期同比变化，否则值为"-"
		if (!"-".equals(taxratiocoltotal) && !"-".equals(lasttaxratiocoltotal) && BigDecimal.ZERO.compareTo(new BigDecimal(lasttaxratiocoltotal.split("%")[0])) != 0){
			BigDecimal comparedrateBigDecimal = BigDecimalUtil.divideObject(BigDecimalUtil.subtractObject(taxratiocoltotal.split("%")[0],lasttaxratiocoltotal.split("%")[0]),lasttaxratiocoltotal.split("%")[0],4);
			if(comparedrateBigDecimal == null){
				comparedrateBigDecimal = BigDecimal.ZERO;
			}
			comparedratecoltotal =  comparedrateBigDecimal.multiply(new BigDecimal(100)).setScale(2,4) + "%";
		} else {
			comparedratecoltotal = "-";
		}
		// Starting at 1 keeps the label in column 0; each amount goes to the column whose field id
		// matches, SBBID gets 0 and every other column gets "".
		for (int i = 1; i < cols.size(); i++) {
			if (cols.get(i).getFieldId().equalsIgnoreCase(TaxrateColEnum.CURRENTPAY.getRowMetaMsgInfo().getFieldId())) {
				row[i] = currentpaycoltotal;
			} else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxrateColEnum.TAXSAVINGS.getRowMetaMsgInfo().getFieldId())){
				row[i] = taxsavingscoltotal;
			} else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxrateColEnum.TAXABLEINCOME.getRowMetaMsgInfo().getFieldId())) {
				row[i] = taxableincomecoltotal;
			} else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxrateColEnum.TAXRATIO.getRowMetaMsgInfo().getFieldId())) {
				row[i] = taxratiocoltotal;
			} else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxrateColEnum.LASTCURRENTPAY.getRowMetaMsgInfo().getFieldId())) {
				row[i] = lastcurrentpaycoltotal;
			} else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxrateColEnum.LASTTAXSAVINGS.getRowMetaMsgInfo().getFieldId())) {
				row[i] = lasttaxsavingscoltotal;
			} else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxrateColEnum.LASTTAXABLEINCOME.getRowMetaMsgInfo().getFieldId())) {
				row[i] = lasttaxableincomecoltotal;
			} else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxrateColEnum.LASTTAXRATIO.getRowMetaMsgInfo().getFieldId())) {
				row[i] = lasttaxratiocoltotal;
			} else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxrateColEnum.COMPAREDRATE.getRowMetaMsgInfo().getFieldId())) {
				row[i] = comparedratecoltotal;
			} else if (cols.get(i).getFieldId().equalsIgnoreCase(TaxrateColEnum.SBBID.getRowMetaMsgInfo().getFieldId())) {
				row[i] = 0;
			}else {
				row[i] = "";
			}
		}
		return row;
	}

	/**
	 * 创建一条数据记录
	 * 
	 * @param tempMap
	 * @param cols
	 * @return
	 */
	private Object[] createRow(Map<String, Object> tempMap, List<RowMetaMsgInfo> cols) {
		// Values are written in the order of cols, so each array lines up with the RowMeta built
		// from the same list.
		Object[] row = new Object[cols.size()];
		int index = 0;
		for (RowMetaMsgInfo info : cols) {
			if (info.getFieldId().equalsIgnoreCase(TaxrateColEnum.SQSSQ.getRowMetaMsgInfo().getFieldId())) {
				// For the period column the query field holds two names separated by a comma,
				// start then end; both dates are formatted and joined with '-'.
				String dbField = info.getQueryFiled();
				String dbFields[] = dbField.split(",");
				row[index++] = DateUtils.format((Date)tempMap.get(dbFields[0]), DateUtils.YYYYMMDD_CHINESE) + '-' + DateUtils.format((Date)tempMap.get(dbFields[1]), DateUtils.YYYYMMDD_CHINESE);
			} else {
				row[index++] = tempMap.get(info.getQueryFiled());
			}
		}
		return row;
	}

}
