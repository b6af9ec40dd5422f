/*
 * Defines the columns of the filing-progress query table as RowMetaMsgInfo entries, each holding a
 * column id, a data key and a DataType. createDynamicCol collects all seven in declaration order
 * and passes the list, with the id of the column to lead, to BizCommomUtil.moveFirst.
 */
package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataType;
import kd.taxc.tctsa.common.entity.RowMetaMsgInfo;
import kd.taxc.tctsa.common.util.BizCommomUtil;

/**
 * 申报进度查询表的列（列标识、取数键、类型），所属期列取 "skssqq,skssqz"
 */
public enum SsbColEnum {
    /**
     * 纳税组织
     */
    ORG(new RowMetaMsgInfo("orgid", "orgid", DataType.LongType)),
    /**
     * 税款所属期
     */
    SQSSQ(new RowMetaMsgInfo("ssqcol", "skssqq,skssqz", DataType.StringType)),
    /**
     * 申报表类型
     */
    TYPE(new RowMetaMsgInfo("type", "type", DataType.StringType)),
    /**
     * 申报状态
     */
    DECLARESTATUS(new RowMetaMsgInfo("declarestatus", "declarestatus", DataType.StringType)),
    /**
     * 缴款状态
     */
    PAYSTATUS(new RowMetaMsgInfo("paystatus", "paystatus", DataType.StringType)),
    /**
     * 申报表编号
     */
    SBBNO(new RowMetaMsgInfo("sbbnocol", "sbbno", DataType.StringType)),
    /**
     * 申报表 id
     */
    ID(new RowMetaMsgInfo("id", "id", DataType.StringType));

    /**
     * Each constant holds one RowMetaMsgInfo created with the enum, so every list handed to
     * moveFirst holds these same shared objects.
     */
    private final RowMetaMsgInfo rowMetaMsgInfo;

    SsbColEnum(RowMetaMsgInfo rowMetaMsgInfo) {
        this.rowMetaMsgInfo = rowMetaMsgInfo;
    }

    public RowMetaMsgInfo getRowMetaMsgInfo() {
        return rowMetaMsgInfo;
    }

    /**
     * 全部列（按声明顺序），列标识为 firstFieldId 的列移到第一位
     */
    public static List<RowMetaMsgInfo> createDynamicCol(String firstFieldId) {
        // A new list is built on each call, so the order given to moveFirst is always the
        // declaration order.
        List<RowMetaMsgInfo> cols = new ArrayList<>();
        for (SsbColEnum e : values()) {
            cols.add(e.rowMetaMsgInfo);
        }
        return BizCommomUtil.moveFirst(cols, firstFieldId);
    }
}
