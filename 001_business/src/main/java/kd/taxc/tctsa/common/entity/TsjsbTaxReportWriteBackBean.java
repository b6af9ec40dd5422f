/*
 * Holds the parameters for writing fixed-report results back to statistics data: period dates,
 * source, org, tax type, record id, bill status, data type, fill status and form id. It has only
 * the all-field constructor, so every instance is built with all ten values at once, nulls
 * included. It carries no payment fields and no type field.
 */
package kd.taxc.tctsa.common.entity;

import java.util.Date;

/**
 * 固定填报回写统计数据的参数（不是 TsjsbWriteBackBean 的子类）
 */
public class TsjsbTaxReportWriteBackBean {

    private Date skssqq;
    private Date skssqz;
    private String businesssource;
    private Long org;
    private String taxtype;
    private Long id;
    private String billStatus;
    /**
     * datatype and tstatus are separate strings, and this class does not link them.
     */
    private String datatype;
    private String tstatus;
    /**
     * sbbid is a boxed Long here, whereas DeclareMQMessageData holds sbbid as a String, so moving
     * values between the two needs a conversion.
     */
    private Long sbbid;

    /**
     * Several neighbouring parameters share a type, for example billStatus, datatype and tstatus
     * are all Strings, so passing them in the wrong order still compiles.
     */
    public TsjsbTaxReportWriteBackBean(Date skssqq, Date skssqz, String businesssource, Long org, String taxtype, Long id, String billStatus, String datatype, String tstatus, Long sbbid) {
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.businesssource = businesssource;
        this.org = org;
        this.taxtype = taxtype;
        this.id = id;
        this.billStatus = billStatus;
        this.datatype = datatype;
        this.tstatus = tstatus;
        this.sbbid = sbbid;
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

    public String getBusinesssource() {
        return businesssource;
    }

    public void setBusinesssource(String businesssource) {
        this.businesssource = businesssource;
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

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getTstatus() {
        return tstatus;
    }

    public void setTstatus(String tstatus) {
        this.tstatus = tstatus;
    }

    public Long getSbbid() {
        return sbbid;
    }

    public void setSbbid(Long sbbid) {
        this.sbbid = sbbid;
    }


    @Override
    public String toString() {
        // Prints the dates with Date's default format.
        return "TsjsbTaxReportWriteBackBean{" + "skssqq=" + skssqq + ", " + "skssqz=" + skssqz + ", " + "businesssource=" + businesssource + ", " + "org=" + org + ", " + "taxtype=" + taxtype + ", " + "id=" + id + ", " + "billStatus=" + billStatus + ", " + "datatype=" + datatype + ", " + "tstatus=" + tstatus + ", " + "sbbid=" + sbbid + "}";
    }
}
