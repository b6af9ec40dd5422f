/*
 * Resolves a statistics-upgrade tax selection code to the declaration types to fetch and the tax
 * type ids involved. It returns fresh copies, so the constants' arrays stay unchanged.
 */
package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 统计数据升级的税种选择（taxtypeselect）：要取的申报表类型与涉及的税种 id。
 * 1 增值税及附加，2 企业所得税，3 财产和行为税，4 消费税，5 印花税，6 固定填报，7 留抵退税
 */
public enum TjsjbFetchEnum {
    ZZS("1", new String[]{"fjsf", "zzsxgmnsr", "zzsybnsr", "zzsybnsr_ybhz"}, new Long[]{1L, 6L, 19L, 20L}),
    QYSDS("2", new String[]{"qysdsjb", "qysdsnb"}, new Long[]{3L}),
    CCXWS("3", new String[]{"ccxws"}, new Long[]{7L, 8L, 9L, 10L, 11L, 15L, 16L, 17L, 18L}),
    XFS("4", new String[]{"xfs"}, new Long[]{2L}),
    YHS("5", new String[]{"yhs"}, new Long[]{8L}),
    /**
     * FIXED carries empty arrays, so selection 6 yields no declaration types and no ids, the same
     * result as an unknown code.
     */
    FIXED("6", new String[0], new Long[0]),
    REFUND("7", new String[]{"zzsybnsr", "zzsybnsr_ybhz"}, new Long[]{1L});

    private final String code;
    private final String[] declarationType;
    private final Long[] taxtypeIds;

    TjsjbFetchEnum(String code, String[] declarationType, Long[] taxtypeIds) {
        this.code = code;
        this.declarationType = declarationType;
        this.taxtypeIds = taxtypeIds;
    }

    public String getCode() {
        return code;
    }

    private static TjsjbFetchEnum get(String code) {
        for (TjsjbFetchEnum e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }

    public static String[] getDeclarationType(String taxTypeSelect) {
        TjsjbFetchEnum e = get(taxTypeSelect);
        // An unknown or null selection gives an empty array rather than null. A match gives a
        // clone that callers may modify.
        return e == null ? new String[0] : e.declarationType.clone();
    }

    public static List<Long> getTaxtypeidListByType(String taxTypeSelect) {
        TjsjbFetchEnum e = get(taxTypeSelect);
        // Copies into a new ArrayList, because Arrays.asList alone is fixed-size. For example,
        // selection 1 gives [1, 6, 19, 20].
        return e == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(e.taxtypeIds));
    }
}
