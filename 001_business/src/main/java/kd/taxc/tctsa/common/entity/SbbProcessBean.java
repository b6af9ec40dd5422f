/*
 * Holds one declaration form's progress: period start and end, type, org, tax type, record id,
 * bill number, and its declare status, pay status and declare type. Everything is set through the
 * ten-argument constructor and can be changed afterwards through setters.
 */
package kd.taxc.tctsa.common.entity;

import java.util.Date;

/**
 * 申报进度：一张申报表的组织、所属期、类型、状态
 */
public class SbbProcessBean {

    /**
     * The period dates are java.util.Date objects kept by reference, so changing a returned date
     * changes this bean as well.
     */
    private Date skssqq;
    private Date skssqz;
    private String type;
    /**
     * org and id are boxed Longs and may be null; code that unboxes them must check first.
     */
    private Long org;
    private String taxtype;
    private Long id;
    private String billno;
    /**
     * declarestatus and paystatus are independent free strings, and this class keeps no rule
     * linking them.
     */
    private String declarestatus;
    private String paystatus;
    private String declaretype;

    /**
     * Argument order matters, because several neighbouring parameters share a type, for example
     * declarestatus, paystatus and declaretype are all Strings, and the compiler will not catch
     * values passed in the wrong order.
     */
    public SbbProcessBean(Date skssqq, Date skssqz, String type, Long org, String taxtype, Long id, String billno, String declarestatus, String paystatus, String declaretype) {
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.type = type;
        this.org = org;
        this.taxtype = taxtype;
        this.id = id;
        this.billno = billno;
        this.declarestatus = declarestatus;
        this.paystatus = paystatus;
        this.declaretype = declaretype;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public String getTaxtype() {
        return taxtype;
    }

    public void setTaxtype(String taxtype) {
        this.taxtype = taxtype;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getDeclarestatus() {
        return declarestatus;
    }

    public void setDeclarestatus(String declarestatus) {
        this.declarestatus = declarestatus;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public String getDeclaretype() {
        return declaretype;
    }

    public void setDeclaretype(String declaretype) {
        this.declaretype = declaretype;
    }


    @Override
    public String toString() {
        // Prints the dates with Date's default format.
        return "SbbProcessBean{" + "skssqq=" + skssqq + ", " + "skssqz=" + skssqz + ", " + "type=" + type + ", " + "org=" + org + ", " + "taxtype=" + taxtype + ", " + "id=" + id + ", " + "billno=" + billno + ", " + "declarestatus=" + declarestatus + ", " + "paystatus=" + paystatus + ", " + "declaretype=" + declaretype + "}";
    }
}
