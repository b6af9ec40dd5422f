/*
 * Holds one fill-in card's period name, fill status and period start and end dates. It is built
 * through the four-value constructor and can be changed afterwards through its setters.
 */
package kd.taxc.tctsa.common.entity;

import java.util.Date;

/**
 * 企业填报卡片：填报周期名称、填报状态与所属期起止
 */
public class EnterpriseCard {

    private String fillperiod;
    /**
     * tstatus is a free status string, and this class does not restrict its values.
     */
    private String tstatus;
    /**
     * rangeSq and rangeSz are java.util.Date objects that are stored and returned by reference, so
     * changing a returned Date also changes this card.
     */
    private Date rangeSq;
    private Date rangeSz;

    public EnterpriseCard(String fillperiod, String tstatus, Date rangeSq, Date rangeSz) {
        this.fillperiod = fillperiod;
        this.tstatus = tstatus;
        this.rangeSq = rangeSq;
        this.rangeSz = rangeSz;
    }

    public String getFillperiod() {
        return fillperiod;
    }

    public void setFillperiod(String fillperiod) {
        this.fillperiod = fillperiod;
    }

    public String getTstatus() {
        return tstatus;
    }

    public void setTstatus(String tstatus) {
        this.tstatus = tstatus;
    }

    public Date getRangeSq() {
        return rangeSq;
    }

    public void setRangeSq(Date rangeSq) {
        this.rangeSq = rangeSq;
    }

    public Date getRangeSz() {
        return rangeSz;
    }

    public void setRangeSz(Date rangeSz) {
        this.rangeSz = rangeSz;
    }


    @Override
    public String toString() {
        // The dates print with Date's default toString format, not with the period format defined
        // in TctsaConstant.
        return "EnterpriseCard{" + "fillperiod=" + fillperiod + ", " + "tstatus=" + tstatus + ", " + "rangeSq=" + rangeSq + ", " + "rangeSz=" + rangeSz + "}";
    }
}
