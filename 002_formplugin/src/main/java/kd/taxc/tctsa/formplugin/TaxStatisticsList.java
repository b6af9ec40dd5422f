/*
 * List plugin for tax statistics rows that formats display columns and rewrites the tax-type
 * filter. packageData fills the tax-bearing rate, year, month, province and tax-type label from
 * each row's fields. setFilter replaces the filter on type with an OR of concrete type codes,
 * where grouped codes expand to several stored types.
 */
package kd.taxc.tctsa.formplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang.StringUtils;

public class TaxStatisticsList extends AbstractListPlugin {

    private static final String FIELD_TAX_TYPE = "type";

    /**
     * 打包事件，设置格式化类型
     */
    public void packageData(PackageDataEvent e) {
        AbstractColumnDesc  source = (AbstractColumnDesc) e.getSource();
        String key =  source.getKey();
        DynamicObject rowData = e.getRowData();
        // The rate applies only to VAT and corporate income tax types: bqybtse times 100 divided
        // by yssr, at two decimals with HALF_UP. For example 1500 over 100000 gives 1.50%. Zero
        // yssr shows 0%, and every other type shows a dash.
        if ("taxbearingrate".equals(key)) {
            // 判断是什么类型
            String type = rowData.getString(FIELD_TAX_TYPE);
            if(type.equals("zzsybnsr") || type.equals("zzsxgmnsr") || type.equals("qysdsjb") || type.equals("qysdsnb")) {
                BigDecimal bqybtse = rowData.getBigDecimal("bqybtse");
                BigDecimal yssr = rowData.getBigDecimal("yssr");
                if(yssr.compareTo(BigDecimal.ZERO) == 0) {
                    e.setFormatValue("0%");
                }else {
                    e.setFormatValue(bqybtse.multiply(new BigDecimal(100)).divide(yssr,2,RoundingMode.HALF_UP)+"%");
                }
            }else {
                e.setFormatValue("——");
            }
        }else if("year".equals(key)) {
            Date skssqq = rowData.getDate("skssqq");
            // Date.getYear counts from 1900, and getMonth below is zero-based, hence the +1900 and
            // +1.
            e.setFormatValue(skssqq.getYear() + 1900);
        }else if("month".equals(key)) {
            Date skssqq = rowData.getDate("skssqq");
            e.setFormatValue(String.format(ResManager.loadKDString("%s月","TaxStatisticsList_5","taxc-tctsa-formplugin",new Object[0]), skssqq.getMonth() + 1));
        } else if ("province".equals(key)) {
            String zcdz = rowData.getString("zcdz");
            if(StringUtils.isNotBlank(zcdz)) {
                // The province is the text before the first underscore in zcdz, and a blank zcdz
                // leaves the column unformatted.
                e.setFormatValue(zcdz.split("_")[0]);
            }
        } else if("taxtype".equals(key)) {
            String type = e.getRowData().getString(FIELD_TAX_TYPE);
            // Any type other than the two VAT codes, xfs or yhs is labelled as corporate income
            // tax.
            if(type.equals("zzsybnsr") || type.equals("zzsxgmnsr")) {
                e.setFormatValue(ResManager.loadKDString("增值税","TaxStatisticsList_0","taxc-tctsa-formplugin",new Object[0]));
            }else if(type.equals("xfs")) {
                e.setFormatValue(ResManager.loadKDString("消费税","TaxStatisticsList_1","taxc-tctsa-formplugin",new Object[0]));
            }else if(type.equals("yhs")) {
                e.setFormatValue(ResManager.loadKDString("印花税","TaxStatisticsList_2","taxc-tctsa-formplugin",new Object[0]));
            }else {
                e.setFormatValue(ResManager.loadKDString("企业所得税","TaxStatisticsList_4","taxc-tctsa-formplugin",new Object[0]));
            }
        }
    }

    /**
     * 设置过滤条件过滤数据
     */
    @Override
    public void setFilter(SetFilterEvent e) {

        // The event's list is edited in place; if several filters are on type, only the last one
        // found is replaced.
        List<QFilter> qFilters = e.getQFilters();
        QFilter taxTypeFilter = null;
        for(QFilter qFilter : qFilters) {
            if(FIELD_TAX_TYPE.equals(qFilter.getProperty())) {
                taxTypeFilter = qFilter;
            }
        }
        if(taxTypeFilter != null) {
            qFilters.remove(taxTypeFilter);
            Object value = taxTypeFilter.getValue();
            QFilter filter = null;
            // A list value expands each element and ORs the results, while a single string is
            // expanded directly.
            if(value instanceof List){
                List<String> list = (List<String>) value;
                for (String s : list) {
                    QFilter qFilter = generateQFilter(s);
                    filter = getResultFilter(filter, qFilter);
                }
            }else if (value instanceof String){
                filter = generateQFilter((String)value);
            }

            qFilters.add(filter);
        }
    }

    private QFilter generateQFilter(String filterValue){
        // The value is a comma-separated code list. zzs expands to both VAT codes, qysdsjb to both
        // income tax codes, and unknown codes are skipped. For example zzs,yhs gives type=zzsybnsr
        // OR type=zzsxgmnsr OR type=yhs, and a value with no known code returns null.
        String[] filters = filterValue.split(",");
        QFilter result = null;
        for (String filterType : filters) {
            if (filterType.equals("zzs")) {
                QFilter filter1 = new QFilter(FIELD_TAX_TYPE, "=", "zzsybnsr");
                QFilter filter2 = new QFilter(FIELD_TAX_TYPE, "=", "zzsxgmnsr");
                result = getResultFilter(result, filter1.or(filter2));
            }else if (filterType.equals("xfs")){
                QFilter filter  = new QFilter(FIELD_TAX_TYPE, "=", "xfs");
                result = getResultFilter(result, filter);
            }else if (filterType.equals("qysdsjb")){
                QFilter filter1 = new QFilter(FIELD_TAX_TYPE, "=", "qysdsjb");
                QFilter filter2 = new QFilter(FIELD_TAX_TYPE, "=", "qysdsnb");
                result = getResultFilter(result, filter1.or(filter2));
            }else if(filterType.equals("yhs")){
                QFilter filter  = new QFilter(FIELD_TAX_TYPE, "=", "yhs");
                result = getResultFilter(result, filter);
            }
        }
        return result;
    }

    /**
     * OR accumulator: the first filter starts the chain and each later one is OR-ed on.
     */
    private QFilter getResultFilter(QFilter result, QFilter filter) {
        if (result == null){
            result = filter;
        }else {
            result = result.or(filter);
        }
        return result;
    }
}
