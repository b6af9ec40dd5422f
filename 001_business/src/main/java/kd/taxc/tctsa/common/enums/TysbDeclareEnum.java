/*
 * Converts general-declaration collection item codes to tax type ids using the eighteen constants.
 * It converts them to tax item ids by querying bd_taxitem.
 */
package kd.taxc.tctsa.common.enums;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 通用申报的征收项目代码（zspm）与税种 id。征收品目基础资料 bd_taxitem 以 number = 征收项目代码 存放
 */
public enum TysbDeclareEnum {
    ZZS("10101", 1L),
    XFS("10102", 2L),
    QYSDS("10104", 3L),
    GRSDS("10106", 4L),
    ZYS("10107", 5L),
    CJS("10109", 6L),
    FCS("10110", 7L),
    YHS("10111", 8L),
    CZTDSYS("10112", 9L),
    TDZZS("10113", 10L),
    CCS("10114", 11L),
    GDZYS("10118", 15L),
    QS("10119", 16L),
    YYS("10120", 17L),
    HJBHS("10121", 18L),
    JYFFJ("30203", 19L),
    DFJYFJ("30216", 20L),
    WHSYJSF("30217", 21L);

    private final String zspm;
    private final Long taxType;

    TysbDeclareEnum(String zspm, Long taxType) {
        this.zspm = zspm;
        this.taxType = taxType;
    }

    public String getZspm() {
        return zspm;
    }

    private static TysbDeclareEnum get(String zspm) {
        for (TysbDeclareEnum e : values()) {
            // The code is trimmed before comparison, so " 10101 " resolves to ZZS and tax type 1.
            // Null stays null and matches nothing.
            if (e.zspm.equals(zspm == null ? null : zspm.trim())) {
                return e;
            }
        }
        return null;
    }

    public static Long getTaxType(String zspm) {
        TysbDeclareEnum e = get(zspm);
        return e == null ? null : e.taxType;
    }

    /**
     * 征收项目代码对应的征收品目 id（bd_taxitem 中 number 等于该代码的行），没有返回 null
     */
    public static Object gettaxitemIdByzspm(String zspm) {
        // Null returns before any query is made.
        if (zspm == null) {
            return null;
        }
        // Queries the database on every call, including for codes not in this enum, and fetches
        // only the id field. The trimmed code must equal number exactly.
        DynamicObject item = QueryServiceHelper.queryOne("bd_taxitem", "id", new QFilter[]{new QFilter("number", "=", zspm.trim())});
        return item == null ? null : item.get("id");
    }
}
