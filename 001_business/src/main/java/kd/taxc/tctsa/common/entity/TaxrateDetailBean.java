/*
 * Holds one tax-rate detail row: org, tax type, period dates, form id, four BigDecimal amounts, a
 * form number and a table type. All values are passed to the eleven-argument constructor and can
 * be replaced through setters. No figure is derived inside the class.
 */
package kd.taxc.tctsa.common.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 税负率明细：组织、税种、所属期与金额
 */
public class TaxrateDetailBean {

    private Long orgid;
    private Long taxtypeid;
    private Date skssqq;
    private Date skssqz;
    /**
     * sbbid is a String here, though other beans in this package hold form ids as Long.
     */
    private String sbbid;
    /**
     * ynse, jmse and yssr are stored exactly as passed in; nothing here checks them for null, sign
     * or scale.
     */
    private BigDecimal ynse;
    private BigDecimal jmse;
    private BigDecimal yssr;
    /**
     * fsl is stored as given, and this class does not compute it from the other amounts or check
     * that it agrees with them.
     */
    private BigDecimal fsl;
    private String formno;
    private String tabletype;

    /**
     * Several neighbouring parameters share a type, for example the four BigDecimals and the
     * trailing Strings, so swapping their order still compiles.
     */
    public TaxrateDetailBean(Long orgid, Long taxtypeid, Date skssqq, Date skssqz, String sbbid, BigDecimal ynse, BigDecimal jmse, BigDecimal yssr, BigDecimal fsl, String formno, String tabletype) {
        this.orgid = orgid;
        this.taxtypeid = taxtypeid;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.sbbid = sbbid;
        this.ynse = ynse;
        this.jmse = jmse;
        this.yssr = yssr;
        this.fsl = fsl;
        this.formno = formno;
        this.tabletype = tabletype;
    }

    public Long getOrgid() {
        return orgid;
    }

    public void setOrgid(Long orgid) {
        this.orgid = orgid;
    }

    public Long getTaxtypeid() {
        return taxtypeid;
    }

    public void setTaxtypeid(Long taxtypeid) {
        this.taxtypeid = taxtypeid;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(Date skssqq) {
        this.skssqq = skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(Date skssqz) {
        this.skssqz = skssqz;
    }

    public String getSbbid() {
        return sbbid;
    }

    public void setSbbid(String sbbid) {
        this.sbbid = sbbid;
    }

    public BigDecimal getYnse() {
        return ynse;
    }

    public void setYnse(BigDecimal ynse) {
        this.ynse = ynse;
    }

    public BigDecimal getJmse() {
        return jmse;
    }

    public void setJmse(BigDecimal jmse) {
        this.jmse = jmse;
    }

    public BigDecimal getYssr() {
        return yssr;
    }

    public void setYssr(BigDecimal yssr) {
        this.yssr = yssr;
    }

    public BigDecimal getFsl() {
        return fsl;
    }

    public void setFsl(BigDecimal fsl) {
        this.fsl = fsl;
    }

    public String getFormno() {
        return formno;
    }

    public void setFormno(String formno) {
        this.formno = formno;
    }

    public String getTabletype() {
        return tabletype;
    }

    public void setTabletype(String tabletype) {
        this.tabletype = tabletype;
    }


    @Override
    public String toString() {
        // Prints the BigDecimal amounts with their own toString, which can switch to exponent
        // notation for some scales.
        return "TaxrateDetailBean{" + "orgid=" + orgid + ", " + "taxtypeid=" + taxtypeid + ", " + "skssqq=" + skssqq + ", " + "skssqz=" + skssqz + ", " + "sbbid=" + sbbid + ", " + "ynse=" + ynse + ", " + "jmse=" + jmse + ", " + "yssr=" + yssr + ", " + "fsl=" + fsl + ", " + "formno=" + formno + ", " + "tabletype=" + tabletype + "}";
    }
}
