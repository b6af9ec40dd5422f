/*
 * Produces the column metadata for the tax analysis report by crossing the three period prefixes
 * defined here with every TaxTypeReportIdEnum name. Every column, default or tax, is typed
 * StringType.
 */
package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataType;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;

/**
 * 税种分析报表每个税种的三列：本期 bq_X、上年同期 sntq_X、同比 tb_X（X 见 TaxTypeReportIdEnum）
 */
public enum TaxanalysisColEnum {
    CURRENT("bq"),
    LAST_YEAR("sntq"),
    YEAR_ON_YEAR("tb");

    private final String prefix;

    TaxanalysisColEnum(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * 报表列：defaultCols 前两列（组织、税务机关），再按 TaxTypeReportIdEnum 顺序为每个税种排三列（与
     * TaxTypeReportIdEnum.getTaxIndexByType 的位置一致；taxNames 只决定显示哪些，由表单隐藏其余），最后是 defaultCols
     * 其余列（小计、管理区域、行业、业务板块、合计行标识）
     */
    public static List<RowMetaMsgInfo> createDynamicCol(List<String> defaultCols, List<String> taxNames) {
        List<RowMetaMsgInfo> cols = new ArrayList<>();
        // If defaultCols is empty, head is 0 and the list starts directly with bq_zzs.
        int head = Math.min(TaxTypeReportIdEnum.FIRST_TAX_INDEX, defaultCols.size());
        for (int i = 0; i < head; i++) {
            cols.add(new RowMetaMsgInfo(defaultCols.get(i), defaultCols.get(i), DataType.StringType));
        }
        for (TaxTypeReportIdEnum tax : TaxTypeReportIdEnum.values()) {
            for (TaxanalysisColEnum col : values()) {
                // Produces keys such as bq_zzs, sntq_zzs and tb_zzs for ZZS: 48 tax columns for
                // sixteen taxes.
                String key = col.prefix + "_" + tax.getName();
                cols.add(new RowMetaMsgInfo(key, key, DataType.StringType));
            }
        }
        // Starts at head, so no leading default column is emitted twice.
        for (int i = head; i < defaultCols.size(); i++) {
            cols.add(new RowMetaMsgInfo(defaultCols.get(i), defaultCols.get(i), DataType.StringType));
        }
        return cols;
    }
}
