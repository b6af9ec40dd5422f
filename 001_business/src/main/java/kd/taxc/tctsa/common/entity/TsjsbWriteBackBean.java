/*
 * Holds the parameters for writing declaration or payment results back to statistics data: period
 * dates, source, type, org, tax type, record id, bill status, data type and, for payments, bill
 * number, paid amount, pay date and serial number. It can be built through the no-arg constructor
 * with setters, as JSON binding needs, or through the thirteen-argument constructor.
 */
package kd.taxc.tctsa.common.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 申报/缴款回写统计数据的参数；以 JSON 传给回写服务
 */
public class TsjsbWriteBackBean {

    /**
     * The period dates are Date objects here, while DeclareMQMessageData carries them as strings,
     * so any mapping between the two must parse them.
     */
    private Date skssqq;
    private Date skssqz;
    private String businesssource;
    private String type;
    private Long org;
    private String taxtype;
    /**
     * id is a boxed Long and stays null after the no-arg constructor until setId is called.
     */
    private Long id;
    private String billStatus;
    private String datatype;
    private String billno;
    /**
     * sjje, paydate and serialno stay null when the constructor call for a non-payment record
     * passes null for them.
     */
    private BigDecimal sjje;
    private String paydate;
    private String serialno;

    /**
     * Leaves every field null, so code that reads a bean built this way must handle unset values.
     */
    public TsjsbWriteBackBean() {
    }

    /**
     * Thirteen positional parameters with long runs of Strings mean that swapped arguments still
     * compile; pass them in the declared order.
     */
    public TsjsbWriteBackBean(Date skssqq, Date skssqz, String businesssource, String type, Long org, String taxtype, Long id, String billStatus, String datatype, String billno, BigDecimal sjje, String paydate, String serialno) {
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.businesssource = businesssource;
        this.type = type;
        this.org = org;
        this.taxtype = taxtype;
        this.id = id;
        this.billStatus = billStatus;
        this.datatype = datatype;
        this.billno = billno;
        this.sjje = sjje;
        this.paydate = paydate;
        this.serialno = serialno;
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

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public BigDecimal getSjje() {
        return sjje;
    }

    public void setSjje(BigDecimal sjje) {
        this.sjje = sjje;
    }

    public String getPaydate() {
        return paydate;
    }

    public void setPaydate(String paydate) {
        this.paydate = paydate;
    }

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }


    @Override
    public String toString() {
        // Prints the dates with Date's default format.
        return "TsjsbWriteBackBean{" + "skssqq=" + skssqq + ", " + "skssqz=" + skssqz + ", " + "businesssource=" + businesssource + ", " + "type=" + type + ", " + "org=" + org + ", " + "taxtype=" + taxtype + ", " + "id=" + id + ", " + "billStatus=" + billStatus + ", " + "datatype=" + datatype + ", " + "billno=" + billno + ", " + "sjje=" + sjje + ", " + "paydate=" + paydate + ", " + "serialno=" + serialno + "}";
    }
}
