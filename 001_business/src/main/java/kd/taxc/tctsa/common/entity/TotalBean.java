/*
 * Holds one ranking total: a grouping key, a display name, the summed amount and the ids of the
 * rows behind that sum. It has a no-arg constructor and setters for JSON binding, as well as a
 * full constructor.
 */
package kd.taxc.tctsa.common.entity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 排行汇总：分组键、名称、合计金额与统计数据 id（以 JSON 传给 tctsa_board_more）
 */
public class TotalBean {

    private String key;
    private String name;
    private BigDecimal total;
    /**
     * pkids is stored by reference, so if the caller keeps adding ids to the list it passed in,
     * they show up here too.
     */
    private List<Long> pkids;

    /**
     * With this constructor every field starts as null, including total and pkids.
     */
    public TotalBean() {
    }

    public TotalBean(String key, String name, BigDecimal total, List<Long> pkids) {
        this.key = key;
        this.name = name;
        this.total = total;
        this.pkids = pkids;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public List<Long> getPkids() {
        return pkids;
    }

    public void setPkids(List<Long> pkids) {
        this.pkids = pkids;
    }


    @Override
    public String toString() {
        return "TotalBean{" + "key=" + key + ", " + "name=" + name + ", " + "total=" + total + ", " + "pkids=" + pkids + "}";
    }
}
