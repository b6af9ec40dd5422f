/*
 * Builds the list of column expressions a fetch query selects, from configured field rows, the
 * master table name, a sub-table alias and a rule map holding filter JSON. Each field is qualified
 * with its source table unless it belongs to the master table or is already dotted, with special
 * cases for gl_voucher and gl_balance. Every property used by the rule's filter, top level and
 * nested, is then added if absent, and "id" is appended last.
 */
package kd.taxc.tctsa.formplugin.eventcenter.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.FilterBuilderUtils;

public abstract class AbstractTjsjbFetchSqlService implements  TjsjbFetchSqlService {


    private static Log logger = LogFactory.getLog(AbstractTjsjbFetchSqlService.class);



    @Override
    public List<String> findSelectFieldList(boolean ischild, List<DynamicObject> fields, String masterTbName, String subname,Map<String, String> ruleMap) {
        // Sized to the field count, though filter properties and "id" can push it past that.
        List<String> selectFieldList = new ArrayList<>(fields.size());
        for (DynamicObject field : fields) {
            String tbFlag = field.getString("entryentity.fieldsubname");
            String fieldname = field.getString("entryentity.fieldname");
            // For vouchers, voucher-type fields stay bare while account fields are qualified with
            // the caller's sub-table alias instead of their own table name.
            if("gl_voucher".equalsIgnoreCase(masterTbName)){
                //凭证类型字段直接使用字段名，科目字段使用子表名.字段
                if("gl_vouchertype".equalsIgnoreCase(tbFlag)){
                    selectFieldList.add(fieldname);
                    continue;
                }
                if("bd_accountview".equalsIgnoreCase(tbFlag)){
                    selectFieldList.add(subname+"."+fieldname);
                    continue;
                }
            }else if("gl_balance".equalsIgnoreCase(masterTbName)){
                if("bd_accountbookstype".equalsIgnoreCase(tbFlag)||"bd_accountview".equalsIgnoreCase(tbFlag)){
                    selectFieldList.add(fieldname);
                    continue;
                }
            }

            // Example: master "gl_voucher", tbFlag "bd_org", fieldname "name" gives "bd_org.name".
            // A fieldname that already contains a dot, or one from the master table, is kept
            // unchanged.
            if (!masterTbName.equalsIgnoreCase(tbFlag)&&fieldname.indexOf(".")<0) {
                selectFieldList.add(tbFlag + "." + fieldname);
            } else {
                selectFieldList.add(fieldname);
            }
        }
        //首先从过滤条件提取包含的字段
        QFilter qFilter=FilterBuilderUtils.buildFilter(EmptyCheckUtils.isEmpty(ruleMap.get("filterjsond"))?ruleMap.get("filterJson"):ruleMap.get("filterjsond"),masterTbName);
        if(null!=qFilter){
            // The contains checks keep a field from being selected twice when the filter reuses a
            // configured field.
            if(!selectFieldList.contains(qFilter.getProperty())) {
                selectFieldList.add(qFilter.getProperty());
            }
            List<QFilter.QFilterNest> qFilters=qFilter.getNests(true);
            if (EmptyCheckUtils.isNotEmpty(qFilters)) {
                for (QFilter.QFilterNest filterNest : qFilters) {
                    String field = filterNest.getFilter().getProperty();
                    if (!selectFieldList.contains(field)) {
                        selectFieldList.add(field);
                    }
                }
            }
        }
        // "id" is appended last in every case.
        selectFieldList.add("id");
        return selectFieldList;
    }


}
