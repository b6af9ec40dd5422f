/*
 * Maps tax category ids 1 to 20 to fixed Chinese names. It offers lookups by id and by name, plus
 * a full id list, each scanning the twenty constants in declaration order.
 */
package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 税种（bd_taxcategory）id 与中文名称。id 按法定税种顺序编号：1 增值税 … 18 环境保护税，19 教育费附加，20 地方教育附加
 */
public enum TctsaSysTaxTypeEnum {
    TAX_ZZS(1L, "增值税"),
    TAX_XFS(2L, "消费税"),
    TAX_QYS(3L, "企业所得税"),
    TAX_GRS(4L, "个人所得税"),
    TAX_ZYS(5L, "资源税"),
    TAX_CJS(6L, "城市维护建设税"),
    TAX_FCS(7L, "房产税"),
    TAX_YHS(8L, "印花税"),
    TAX_CZTDS(9L, "城镇土地使用税"),
    TAX_TDZZS(10L, "土地增值税"),
    TAX_CCS(11L, "车船税"),
    TAX_CBDS(12L, "船舶吨税"),
    TAX_CLGZS(13L, "车辆购置税"),
    TAX_GS(14L, "关税"),
    TAX_GDZYS(15L, "耕地占用税"),
    TAX_QS(16L, "契税"),
    TAX_YYS(17L, "烟叶税"),
    TAX_HJBHS(18L, "环境保护税"),
    TAX_JYFFJ(19L, "教育费附加"),
    TAX_DFJYFJ(20L, "地方教育附加");

    private final long taxType;
    private final String taxName;

    TctsaSysTaxTypeEnum(long taxType, String taxName) {
        this.taxType = taxType;
        this.taxName = taxName;
    }

    public long getTaxType() {
        return taxType;
    }

    public String getTaxName() {
        return taxName;
    }

    /**
     * Returns the hard-coded name, not a localized one. Ids outside 1 to 20 give null.
     */
    public static String getTaxNameByType(long id) {
        for (TctsaSysTaxTypeEnum e : values()) {
            if (e.taxType == id) {
                return e.taxName;
            }
        }
        return null;
    }

    /**
     * Yields a new mutable list of the twenty ids in declaration order, 1 through 20.
     */
    public static List<Long> getTypeIdList() {
        List<Long> ids = new ArrayList<>();
        for (TctsaSysTaxTypeEnum e : values()) {
            ids.add(e.taxType);
        }
        return ids;
    }

    /**
     * 由中文税种名称取 id，未知名称返回 null
     */
    public static Long getTaxTypeId(String taxName) {
        for (TctsaSysTaxTypeEnum e : values()) {
            // Only the argument is trimmed, so " 印花税 " matches TAX_YHS and returns 8, while null
            // or any differently worded name returns null.
            if (e.taxName.equals(taxName == null ? null : taxName.trim())) {
                return e.taxType;
            }
        }
        return null;
    }
}
