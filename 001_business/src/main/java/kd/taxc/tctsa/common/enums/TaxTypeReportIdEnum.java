/*
 * Fixes the ids and order of the sixteen tax types in the tax analysis report. Declaration order
 * is also column order, because positions are computed from ordinal.
 */
package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 税种分析报表的税种列：税种 id 与列标识片段（列为 bq_X 本期、sntq_X 上年同期、tb_X 同比）。
 * 每个税种固定占三列，位置在组织、税务机关两列之后，按本枚举顺序排列
 */
public enum TaxTypeReportIdEnum {
    ZZS(1L, "zzs"),
    XFS(2L, "xfs"),
    QYSDS(3L, "qysds"),
    GRSDS(4L, "grsds"),
    ZYS(5L, "zys"),
    CJS(6L, "cjs"),
    FCS(7L, "fcs"),
    YHS(8L, "yhs"),
    CZTDSYS(9L, "cztdsys"),
    TDZZS(10L, "tdzzs"),
    CCS(11L, "ccs"),
    GDZYS(15L, "gdzys"),
    QS(16L, "qs"),
    HJBHS(18L, "hjbhs"),
    JYFFJ(19L, "jyffj"),
    DFJYFJ(20L, "dfjyfj");

    /**
     * 税种列之前的列数（组织、税务机关）
     */
    public static final int FIRST_TAX_INDEX = 2;

    private final long taxTypeId;
    private final String name;

    TaxTypeReportIdEnum(long taxTypeId, String name) {
        this.taxTypeId = taxTypeId;
        this.name = name;
    }

    public long getTaxTypeId() {
        return taxTypeId;
    }

    public String getName() {
        return name;
    }

    /**
     * Produces a new list of the sixteen ids in declaration order. Missing ids such as 12 are
     * simply absent.
     */
    public static List<Long> getAllPashTaxTypeIds() {
        List<Long> ids = new ArrayList<>();
        for (TaxTypeReportIdEnum e : values()) {
            ids.add(e.taxTypeId);
        }
        return ids;
    }

    public static String getTaxNameByType(long id) {
        for (TaxTypeReportIdEnum e : values()) {
            if (e.taxTypeId == id) {
                return e.name;
            }
        }
        return null;
    }

    /**
     * 该税种本期列在行中的位置（其后两列为上年同期、同比）；不在报表中的税种返回 0
     */
    public static int getTaxIndexByType(Long id) {
        // Null and unlisted ids both return 0, which can never be a tax column, since those start
        // at index 2.
        if (id == null) {
            return 0;
        }
        for (TaxTypeReportIdEnum e : values()) {
            if (e.taxTypeId == id) {
                // Each tax occupies three columns, so the start is 2 plus 3 times the ordinal. For
                // example, CJS at ordinal 5 starts at 17 and DFJYFJ at ordinal 15 starts at 47.
                // Reordering the constants shifts every column.
                return FIRST_TAX_INDEX + 3 * e.ordinal();
            }
        }
        return 0;
    }
}
