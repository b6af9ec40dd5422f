/*
 * Writes preferential-detail records (tctsa_preferentdetail) when a tax return bean reaches
 * approved status, and removes them when it goes back to the un-approved status.
 * inTsjsbWriteBackBean branches on the bill status, and addyhmx splits approval into two paths.
 * ccxws returns go row by row through addyhmxCcxws and handlerWriteBack; other types go through
 * check and addyhmxGeneral. Both paths look up enabled tctsa_preferentdata rules that cover the
 * period, tax category and type, group the rule entries by rule number, may delete earlier
 * details, and pass each group to setjson. setjson pulls amounts from the configured custom data
 * sources, adds entries through setPrefent, totals them in settotal and saves one record per rule
 * number.
 */
package kd.taxc.tctsa.formplugin.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.taxc.bdtaxr.common.constant.tctsa.PredetailConstant;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.MetadataUtil;
import kd.taxc.tctsa.common.util.TctsaUtils;
import kd.taxc.tctsa.formplugin.eventcenter.service.TjsjbFetchSqlService;
import kd.taxc.tctsa.formplugin.eventcenter.service.TjsjbFetchSqlServiceFactory;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;

public class TyhmxHelper {
    private static Log logger = LogFactory.getLog(TyhmxHelper.class);

    /**
     * Declaration types that check rejects when their tax period starts before 2019-04-01.
     */
    private static List<String>  typeList= Arrays.asList("zzsybnsr_fzjg","zzsybnsr_zjg");



    /**
     * The Object argument is cast to TsjsbWriteBackBean, so any other type fails with a
     * ClassCastException. Status "C" adds details and "A" deletes them; any other status only
     * writes a log line. needDelete reaches only the add path, where "1" removes earlier details
     * before the new ones are inserted.
     */
    public static void inTsjsbWriteBackBean(Object tsjsbWriteBackBean,String needDelete) {

        if("C".equals(((TsjsbWriteBackBean) tsjsbWriteBackBean).getBillStatus())){
            // 已审核,添加对应的优惠明细表数据
            addyhmx(tsjsbWriteBackBean,needDelete);

        }  else if("A".equals(((TsjsbWriteBackBean) tsjsbWriteBackBean).getBillStatus())){

            deleteyhmx(tsjsbWriteBackBean);

        }    else {
            logger.info("TyhmxWriteBackServiceImpl.startWriteBack()。当前记录单据状态不为已审核或者反审核，不执行任何操作！");
        }

    }




    /**
     * The ccxws branch never calls check, so the 2019-04-01 cutoff and the empty-taxtype rule
     * apply only to the other types.
     */
    private static void addyhmx(Object tsjsbWriteBackBean,String needDelete) {


        if ("ccxws".equals(((TsjsbWriteBackBean) tsjsbWriteBackBean).getType())) {
            addyhmxCcxws(tsjsbWriteBackBean,needDelete);
        }else {
            if (BooleanUtils.isFalse(check(tsjsbWriteBackBean))) {
                return;
            }

            addyhmxGeneral(tsjsbWriteBackBean,needDelete);
        }
    }

    /**
     * Details saved on the ccxws path carry the summary row id as sbbid, not the bean id. Every
     * record saved by setjson does carry the bean's billno, so ccxws details are found by billno
     * and other types by sbbid. Neither filter restricts taxcategoryid or type, so every detail
     * for that bill or return is removed.
     */
    private static void deleteyhmx(Object tsjsbWriteBackBean) {


        logger.info("TyhmxWriteBackServiceImpl.startWriteBack()。即将进入反审核删除操作！当前该条数据为 "+tsjsbWriteBackBean.toString());
        QFilter deleteQFilter;

        if ("ccxws".equals(((TsjsbWriteBackBean) tsjsbWriteBackBean).getType())) {
            deleteQFilter = new QFilter("billno","=",String.valueOf(((TsjsbWriteBackBean) tsjsbWriteBackBean).getBillno()));
        } else {
             deleteQFilter = new QFilter("sbbid","=",String.valueOf(((TsjsbWriteBackBean) tsjsbWriteBackBean).getId()));
        }
        DeleteServiceHelper.delete("tctsa_preferentdetail", new QFilter[]{
                deleteQFilter
        });



    }



    /**
     * compareTo > 0 means 2019-04-01 is later than getSkssqq. Example: zzsybnsr_zjg with a start
     * of 2019-03-01 returns false, while a start of 2019-04-01 gives 0 and passes. An empty
     * taxtype is rejected because addyhmxGeneral parses it with Long.parseLong. A non-empty,
     * non-numeric taxtype still passes here and then throws NumberFormatException in the caller.
     */
    private static Boolean check(Object tsjsbWriteBackBean) {
        if (StringUtils.isNotEmpty(((TsjsbWriteBackBean) tsjsbWriteBackBean).getType()) && typeList.contains(((TsjsbWriteBackBean) tsjsbWriteBackBean).getType()) && DateUtils.stringToDate("2019-04-01").compareTo(((TsjsbWriteBackBean) tsjsbWriteBackBean).getSkssqq()) > 0) {
            logger.info("TyhmxWriteBackServiceImpl.startWriteBack()，当前该条数据申报表类型为“一般纳税人分支机构汇总申报”、“一般纳税人总机构汇总申报”："+tsjsbWriteBackBean.toString());
            return false;
        }

        if (StringUtils.isNotEmpty(((TsjsbWriteBackBean) tsjsbWriteBackBean).getType()) && "zzsyjskb".equals(((TsjsbWriteBackBean) tsjsbWriteBackBean).getType()) && DateUtils.stringToDate("2019-04-01").compareTo(((TsjsbWriteBackBean) tsjsbWriteBackBean).getSkssqq()) > 0){
            logger.info("TyhmxWriteBackServiceImpl.startWriteBack()，当申报表类型=“增值税预缴税款表”，所属期起>=2019-04-01,,才插入优惠明细表中："+tsjsbWriteBackBean.toString());
            return false;
        }

        if (StringUtils.isEmpty(((TsjsbWriteBackBean) tsjsbWriteBackBean).getTaxtype())) {
            logger.info("TyhmxWriteBackServiceImpl.startWriteBack()，当前税种为空，跳过此条。这条数据为："+tsjsbWriteBackBean.toString());
            return false;
        }

        return true;
    }



    private static void addyhmxGeneral(Object tsjsbWriteBackBean,String needDelete) {

        // Together with expdateQ, this keeps only rules whose validity covers the whole period.
        // Example: a rule valid 2020-01-01 to 2020-12-31 matches the period
        // 2020-03-01..2020-03-31, but not 2019-12-01..2020-01-31. A null expdate means the rule
        // has no end.
        QFilter activedateQ = new QFilter("activedate","<=",((TsjsbWriteBackBean) tsjsbWriteBackBean).getSkssqq());
        QFilter expdateQ =new QFilter("expdate",">=",((TsjsbWriteBackBean) tsjsbWriteBackBean).getSkssqz()).or(new QFilter("expdate","is null",null));
        QFilter typeQ = new QFilter("type","=",((TsjsbWriteBackBean) tsjsbWriteBackBean).getType());
        QFilter taxcategoryidQ = new QFilter("taxcategoryid","=",Long.parseLong(((TsjsbWriteBackBean) tsjsbWriteBackBean).getTaxtype()));
        QFilter enableQ = new QFilter("enable","=","1");

        logger.info("TyhmxWriteBackServiceImpl.startWriteBack()，当前该条数据为："+tsjsbWriteBackBean.toString());
        logger.info("TyhmxWriteBackServiceImpl.startWriteBack()。开始查询取数表配置。");
        QFilter[] qfilters = new QFilter[]{activedateQ,expdateQ, typeQ,taxcategoryidQ,enableQ};
        // The query flattens each rule's entry rows: one result row per entry, with the header
        // columns number and type repeated on each row.
        DynamicObjectCollection collection =QueryServiceHelper.query("tctsa_preferentdata", "number,type,entryentity.accessfield as accessfield, entryentity.statisticprotid.projtype   as preferenttype  ,entryentity.statisticprotid as statisticprotid ,entryentity.datasourcetext as datasourcetext,entryentity.datasourcejson_tag as datasourcejson_tag,entryentity.recheck as recheck", qfilters);

        // Grouping by number makes one detail record per rule, holding all of that rule's entries.
        // When nothing matches, the method returns before any deletion, so existing details stay
        // as they were.
        Map<String, List<DynamicObject>> numberGroups = collection.stream().collect(Collectors.groupingBy(s -> s.getString("number")));
        if(MapUtils.isEmpty(numberGroups)){
            logger.info("TyhmxWriteBackServiceImpl.startWriteBack()。找不到对应的统计税金取数规则配置。");
            return;
        }
        //先根据sbbid删除优惠明细表数据，再新增
        if ("1".equals(needDelete)) {
            deleteyhmxByid(tsjsbWriteBackBean);

        }

        for (Map.Entry<String, List<DynamicObject>> entry : numberGroups.entrySet()) {
            // This method sets only the period, category and sbbid on the record. setjson fills
            // org, type, billno and the entries, and saves it.
            DynamicObject tjsjbRecord = BusinessDataServiceHelper.newDynamicObject("tctsa_preferentdetail");
            tjsjbRecord.set("skssqq", ((TsjsbWriteBackBean) tsjsbWriteBackBean).getSkssqq());

            tjsjbRecord.set("skssqz", ((TsjsbWriteBackBean) tsjsbWriteBackBean).getSkssqz());
            tjsjbRecord.set("taxcategoryid",Long.parseLong(((TsjsbWriteBackBean) tsjsbWriteBackBean).getTaxtype()));
            tjsjbRecord.set("sbbid",String.valueOf(((TsjsbWriteBackBean) tsjsbWriteBackBean).getId()));

            setjson(entry,tsjsbWriteBackBean,tjsjbRecord,false,null,null,null);

        }
    }

    /**
     * This delete is narrower than deleteyhmx: sbbid, taxcategoryid and type must all match.
     * Details for other tax categories or types under the same sbbid survive.
     */
    private static void deleteyhmxByid(Object tsjsbWriteBackBean) {
        logger.info("TyhmxWriteBackServiceImpl.startWriteBack()。查询条件前数据Id为: "+((TsjsbWriteBackBean) tsjsbWriteBackBean).getId()+",taxtype: "+((TsjsbWriteBackBean) tsjsbWriteBackBean).getTaxtype()+",type: "+((TsjsbWriteBackBean) tsjsbWriteBackBean).getType());
        QFilter sbbidQFilter = new QFilter("sbbid","=",String.valueOf(((TsjsbWriteBackBean) tsjsbWriteBackBean).getId()));
        QFilter taxcategoryQFilter = new QFilter("taxcategoryid","=",Long.parseLong(((TsjsbWriteBackBean) tsjsbWriteBackBean).getTaxtype()));
        QFilter typeQFilter = new QFilter("type","=",((TsjsbWriteBackBean) tsjsbWriteBackBean).getType());
        logger.info("TyhmxWriteBackServiceImpl.startWriteBack()。先删除优惠明细表数据。删除的数据id为: "+((TsjsbWriteBackBean) tsjsbWriteBackBean).getId()+",taxtype: "+((TsjsbWriteBackBean) tsjsbWriteBackBean).getTaxtype()+",type: "+((TsjsbWriteBackBean) tsjsbWriteBackBean).getType());

        //根据sbbid、taxcategoryid和type删除
        DeleteServiceHelper.delete("tctsa_preferentdetail", new QFilter[]{
                sbbidQFilter,taxcategoryQFilter,typeQFilter
        });

    }



    /**
     * Each tcret_ccxws_zb_hb row linked to the bean id has its own start and end dates and its own
     * tax type string. TctsaSysTaxTypeEnum maps that string to a category id. Each row is written
     * back on its own with useIdAsSbbid "1", so its details use the row id as sbbid. If no rows
     * are found, nothing is deleted or written.
     */
    private static void addyhmxCcxws(Object tsjsbWriteBackBean,String needDelete) {


        //申报id
        QFilter qfilter = new QFilter("sbbid","=",String.valueOf(((TsjsbWriteBackBean) tsjsbWriteBackBean).getId()));
        DynamicObjectCollection dCollection = QueryServiceHelper.query("tcret_ccxws_zb_hb", MetadataUtil.getAllFieldString("tcret_ccxws_zb_hb"), new QFilter[] {qfilter});
        for (DynamicObject dyObject : dCollection) {
            Long id =  dyObject.getLong("id");
            Date skssqq = dyObject.getDate("startdate");
            Date skssqz = dyObject.getDate("enddate");
            String  type = ((TsjsbWriteBackBean) tsjsbWriteBackBean).getType() ;
            Long taxtypeId = TctsaSysTaxTypeEnum.getTaxTypeId(dyObject.getString("taxtype"));
            handlerWriteBack(id,skssqq,skssqz,type,taxtypeId,tsjsbWriteBackBean,needDelete,"1");
        }
    }


    /**
     * Runs the same rule lookup as addyhmxGeneral, but the period and category come from the
     * arguments instead of the bean. With useIdAsSbbid "1", id serves as sbbid for both the delete
     * filter and the new records; any other value uses the bean id. The type in the delete filter
     * and in the saved record still comes from the bean.
     */
    private static void handlerWriteBack(Long id,Date skssqq,Date skssqz,String type,Long taxtypeId,Object tsjsbWriteBackBean,String needDelete,String useIdAsSbbid) {

        QFilter activedateQ = new QFilter("activedate","<=",skssqq);
        QFilter expdateQ =new QFilter("expdate",">=",skssqz).or(new QFilter("expdate","is null",null));
        QFilter typeQ = new QFilter("type","=",type);
        QFilter taxcategoryidQ = new QFilter("taxcategoryid","=",taxtypeId);
        QFilter enableQ = new QFilter("enable","=","1");

        logger.info("TyhmxWriteBackServiceImpl.startWriteBack()，当前该条数据为："+tsjsbWriteBackBean.toString());
        logger.info("TyhmxWriteBackServiceImpl.startWriteBack()。开始查询取数表配置。");
        // As in addyhmxGeneral, no matching rule means an early return, so the deletion below
        // never runs for this row.
        QFilter[] qfilters = new QFilter[]{activedateQ,expdateQ,taxcategoryidQ, typeQ,enableQ};
        DynamicObjectCollection collection =QueryServiceHelper.query("tctsa_preferentdata", "number,type,entryentity.accessfield as accessfield, entryentity.statisticprotid.projtype   as preferenttype  ,entryentity.statisticprotid as statisticprotid ,entryentity.datasourcetext as datasourcetext,entryentity.datasourcejson_tag as datasourcejson_tag,entryentity.recheck as recheck", qfilters);

        Map<String, List<DynamicObject>> numberGroups = collection.stream().collect(Collectors.groupingBy(s -> s.getString("number")));
        if(MapUtils.isEmpty(numberGroups)){
            logger.info("TyhmxWriteBackServiceImpl.startWriteBack()。找不到对应的统计税金取数规则配置。");
            return;
        }
        //先根据sbbid删除优惠明细表数据，再新增
        if ("1".equals(needDelete)) {

            logger.info("TyhmxWriteBackServiceImpl.startWriteBack()。查询条件前数据Id为: "+((TsjsbWriteBackBean) tsjsbWriteBackBean).getId()+",taxtype: "+((TsjsbWriteBackBean) tsjsbWriteBackBean).getTaxtype()+",type: "+((TsjsbWriteBackBean) tsjsbWriteBackBean).getType());
            QFilter sbbidQFilter;

            if ("1".equals(useIdAsSbbid)) {
                sbbidQFilter = new QFilter("sbbid","=",String.valueOf(id));
            } else {
                sbbidQFilter = new QFilter("sbbid","=",String.valueOf(((TsjsbWriteBackBean) tsjsbWriteBackBean).getId()));
            }
            QFilter taxcategoryidQFilter = new QFilter("taxcategoryid","=",taxtypeId);
            QFilter typeQFilter = new QFilter("type","=",((TsjsbWriteBackBean) tsjsbWriteBackBean).getType());
            logger.info("TyhmxWriteBackServiceImpl.startWriteBack()。先删除优惠明细表数据。删除的数据id为: "+((TsjsbWriteBackBean) tsjsbWriteBackBean).getId()+",taxtype: "+((TsjsbWriteBackBean) tsjsbWriteBackBean).getTaxtype()+",type: "+((TsjsbWriteBackBean) tsjsbWriteBackBean).getType());

            //根据sbbid、taxcategoryid和type删除
            DeleteServiceHelper.delete("tctsa_preferentdetail", new QFilter[]{
                    sbbidQFilter,taxcategoryidQFilter,typeQFilter
            });

        }

        for (Map.Entry<String, List<DynamicObject>> entry : numberGroups.entrySet()) {
            DynamicObject tjsjbRecord = BusinessDataServiceHelper.newDynamicObject("tctsa_preferentdetail");
            tjsjbRecord.set("skssqq", skssqq);
            tjsjbRecord.set("skssqz", skssqz);
            tjsjbRecord.set("sbbid",("1".equals(useIdAsSbbid))?String.valueOf(id):String.valueOf(((TsjsbWriteBackBean) tsjsbWriteBackBean).getId()));
            tjsjbRecord.set("taxcategoryid",taxtypeId);

            // ccxws=true makes setjson query the data sources with this summary row's dates and id
            // instead of the bean's.
            setjson(entry,tsjsbWriteBackBean,tjsjbRecord,true,id,skssqq,skssqz);

        }

    }





    /**
     * Adds one entry only when accessfield is amountincome or preferenttax and the values sum to a
     * non-zero total. Example: [100, 20.50] adds an entry holding 120.50 in the field named by
     * accessfield. [30, -30] and an empty list both sum to zero and add nothing. The entry copies
     * statisticprotid and preferenttype from the rule entry row.
     */
    public static void setPrefent(String accessfield, DynamicObject tjsjbRecord, List<BigDecimal> vals,DynamicObject dynamicObject) {
        if(("amountincome".equals(accessfield) || "preferenttax".equals(accessfield) )&& vals.stream().reduce(BigDecimal.ZERO, BigDecimal::add).compareTo(BigDecimal.ZERO) != 0){
            DynamicObjectCollection entryentity = tjsjbRecord.getDynamicObjectCollection("entryentity");
            DynamicObject entryen = new DynamicObject(entryentity.getDynamicObjectType());
            entryen.set("statisticprotid", dynamicObject.get("statisticprotid"));
            entryen.set("preferenttype", dynamicObject.get("preferenttype"));
            entryen.set(accessfield, vals.stream().reduce(BigDecimal.ZERO,BigDecimal::add));
            entryentity.add(entryen);
        }
    }

    /**
     * Total = sum over entries of amountincome × PredetailConstant.RATIO + preferenttax. It is
     * rounded once, at the end, to 2 places with HALF_UP (12.345 becomes 12.35). With no entries
     * the total is 0.00. discountamount and actualdiscount both start with this same value.
     */
    public static void settotal(DynamicObject tjsjbRecord){

        DynamicObjectCollection entryentity = tjsjbRecord.getDynamicObjectCollection("entryentity");

        BigDecimal discountamount = BigDecimal.ZERO;
        for (DynamicObject dynamicObject : entryentity) {
            discountamount = discountamount.add(dynamicObject.getBigDecimal("amountincome").multiply(PredetailConstant.RATIO)).add(dynamicObject.getBigDecimal("preferenttax"));
        }

        discountamount = discountamount.setScale(2, RoundingMode.HALF_UP);
        tjsjbRecord.set("discountamount", discountamount);
        tjsjbRecord.set("actualdiscount", discountamount);

    }


    /**
     * Fills the record header from the bean, builds one entry per rule entry that yields a
     * non-zero sum, then totals and saves the single record. When ccxws is true, the queries use
     * the skssqq, skssqz and id arguments; otherwise they use the bean's values.
     */
    public static void setjson(Map.Entry<String, List<DynamicObject>> entry, Object tsjsbWriteBackBean, DynamicObject tjsjbRecord,Boolean ccxws,Long id,Date skssqq,Date skssqz) {

        // sm is declared outside the entry loop, so a description found for one entry stays on the
        // record when later entries return no rows.
        String sm = "";

        tjsjbRecord.set("org", ((TsjsbWriteBackBean) tsjsbWriteBackBean).getOrg());
        tjsjbRecord.set("type", ((TsjsbWriteBackBean) tsjsbWriteBackBean).getType());
        tjsjbRecord.set("businesssource",((TsjsbWriteBackBean) tsjsbWriteBackBean).getBusinesssource());
        tjsjbRecord.set("taxationsysid", TaxationsysMappingEnum.CHN.getId().toString());
        tjsjbRecord.set("datatype", "1");
        tjsjbRecord.set("billno", String.valueOf(((TsjsbWriteBackBean) tsjsbWriteBackBean).getBillno()));


        // vals is created fresh for each rule entry, so sums never mix between entries. Within one
        // entry, values from all of its data-source tables add up into the same list.
        for (DynamicObject dynamicObject : entry.getValue()) {
            List<BigDecimal> vals = new ArrayList<>(256);
            String accessfield = dynamicObject.getString("accessfield");
            String datasourcejsonTag = dynamicObject.getString("datasourcejson_tag");
            // datasourcejson_tag holds JSON. Only the first element's "datasoucejson" key (spelled
            // as shown) is read, and it is parsed again into a list of maps, each giving a tableid
            // and a comma-separated fieldid. An empty outer list leaves vals empty, so setPrefent
            // adds nothing.
            List<Map<String, String>> list = TctsaUtils.parseJson(datasourcejsonTag);

            if(CollectionUtils.isNotEmpty(list)){
                String datasourcejson = list.get(0).get("datasoucejson");
                List<Map<String, String>> mapList = TctsaUtils.parseJson(datasourcejson);
                for (Map<String, String> map : mapList) {

                    if(null != map && !EmptyCheckUtils.isEmpty(map.get("tableid"))){
                        String tableId = map.get("tableid");

                        QFilter tableidFilter = new QFilter("id","=",Long.parseLong(tableId));
                        QFilter[] filters = new QFilter[]{tableidFilter};
                        // The result has one row per field of that custom data source, with the
                        // table-level columns repeated on every row.
                        DynamicObjectCollection datasourceCollection =QueryServiceHelper.query("tctb_custom_datasource", "name,type,subname as zbsubname,ischild,entryentity.id,entryentity.fieldsubname,entryentity.fieldname,entryentity.orgstate,entryentity.datastate,entryentity.yearstate,entryentity.monthstate", filters);

                        List<DynamicObject> fields = new ArrayList<>();
                        DynamicObject orgstate = null;
                        DynamicObject datestate = null;
                        DynamicObject yearstate = null;
                        DynamicObject monthstate = null;
                        // Rows whose entry id appears in fieldid become the value fields. The
                        // orgstate, datastate, yearstate and monthstate flags mark the rows used
                        // as organisation, date, year and month filters. If several rows carry the
                        // same flag, the last one wins.
                        for (DynamicObject d : datasourceCollection) {
                            String[] fieldIdArr = map.get("fieldid").split(",");
                            for (String field : fieldIdArr) {
                                if(d.getString("entryentity.id").equals(field)) {
                                    fields.add(d);
                                }
                            }
                            if("true".equals(d.getString("entryentity.orgstate"))) {
                                orgstate = d;
                            }
                            if("true".equals(d.getString("entryentity.datastate"))) {
                                datestate = d;
                            }
                            if("true".equals(d.getString("entryentity.yearstate"))) {
                                yearstate = d;
                            }
                            if("true".equals(d.getString("entryentity.monthstate"))) {
                                monthstate = d;
                            }
                        }
                        // If no configured field matches, this table adds no values. The
                        // table-level name, subname, type and ischild are read from the first
                        // matched row, since every row repeats them.
                        if(!fields.isEmpty()) {
                            boolean ischild = fields.get(0).getBoolean("ischild");
                            String name = fields.get(0).getString("name");
                            String subname = fields.get(0).getString("zbsubname");
                            String tabletype = fields.get(0).getString("type");

                            // The fetch needs an organisation field to filter on. Without one, a
                            // KDBizException naming the entity and subtable aborts the write-back
                            // before anything is saved for this record.
                            if (EmptyCheckUtils.isEmpty(orgstate) ) {
                                logger.error("orgid = ");
                                throw new KDBizException(String.format(ResManager.loadKDString("政策运维 取数表配置出错。 实体名称为%1$s,字表名称为 %2$s 组织字段为空","TyhmxHelper_0","taxc-tctsa-formplugin",new Object[0]),name,subname));
                            }

                            // The factory picks the fetch implementation from ischild and the
                            // entity name. That implementation builds the select list and runs the
                            // query.
                            TjsjbFetchSqlService fetchSqlService = TjsjbFetchSqlServiceFactory.factory(ischild,name);

                            List<String> selectFieldList = fetchSqlService.findSelectFieldList(ischild, fields, name, subname, map);

                            // Adds a description column for ccxws or yhs. distinct keeps the first
                            // occurrence of each field, so the amount column stays at index 0,
                            // where the loop below reads it.
                            if("ccxws".equals(((TsjsbWriteBackBean) tsjsbWriteBackBean).getType())){
                                selectFieldList.add("sm");
                            }else if("yhs".equals(((TsjsbWriteBackBean) tsjsbWriteBackBean).getType())){
                                selectFieldList.add("ewblname");
                            }

                            selectFieldList = selectFieldList.stream().distinct().collect(Collectors.toList());

                            String selectFields = String.join(",", selectFieldList);

                            DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                            if(ccxws){
                                dynamicObjects = fetchSqlService
                                        .queryElement(((TsjsbWriteBackBean) tsjsbWriteBackBean).getOrg(), map, orgstate, datestate, name, subname,
                                                selectFields, tabletype, yearstate, monthstate, skssqq, skssqz, ((TsjsbWriteBackBean) tsjsbWriteBackBean).getTaxtype(), id
                                        );
                            }else {
                                dynamicObjects = fetchSqlService
                                        .queryElement(((TsjsbWriteBackBean) tsjsbWriteBackBean).getOrg(), map, orgstate, datestate, name, subname,
                                                selectFields, tabletype, yearstate, monthstate, ((TsjsbWriteBackBean) tsjsbWriteBackBean).getSkssqq(), ((TsjsbWriteBackBean) tsjsbWriteBackBean).getSkssqz(), ((TsjsbWriteBackBean) tsjsbWriteBackBean).getTaxtype(),((TsjsbWriteBackBean) tsjsbWriteBackBean).getId()
                                        );
                            }

                            // getBigDecimal(0) takes the first selected column as the amount. sm
                            // is overwritten on every row, so the last row's description wins.
                            for (DynamicObject dynamic : dynamicObjects) {
                                vals.add(dynamic.getBigDecimal(0));
                                if("ccxws".equals(((TsjsbWriteBackBean) tsjsbWriteBackBean).getType())){
                                    sm =dynamic.getString("sm");
                                }else if("yhs".equals(((TsjsbWriteBackBean) tsjsbWriteBackBean).getType())){
                                    sm =dynamic.getString("ewblname");

                                }
                            }
                        }

                    }

                }
            }

            setPrefent(accessfield, tjsjbRecord, vals,dynamicObject);
            // taxitemname is reset after each entry, so the saved value is whatever sm holds after
            // the last entry.
            tjsjbRecord.set("taxitemname",sm);

        }

        logger.info("TyhmxWriteBackServiceImpl.startWriteBack()。开始保存对应的优惠明细表数据。");
        // The total is computed only after every entry has been added, and the record is then
        // saved on its own.
        settotal(tjsjbRecord);

        SaveServiceHelper.save(new DynamicObject[]{tjsjbRecord});
    }



}
