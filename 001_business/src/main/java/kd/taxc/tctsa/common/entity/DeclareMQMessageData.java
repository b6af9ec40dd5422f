/*
 * A single data row inside DeclareMQMessage, describing one form's org, tax type, period, status
 * and payment details. Most values are kept as raw strings, and the class is filled through its
 * no-arg constructor and setters. Nothing is parsed or validated here, so date text, status codes
 * and amounts reach consumers exactly as they were sent. The payment fields share their names with
 * those in TsjsbWriteBackBean, but this class does no conversion between the two.
 */
package kd.taxc.tctsa.common.entity;

import java.math.BigDecimal;

/**
 * 申报/缴款 MQ 消息中的一条数据（JSON 键即属性名）
 */
public class DeclareMQMessageData {

    /**
     * The period start and end stay as text in whatever format the sender used, and no parsing
     * into Date happens here.
     */
    private String skssqq;
    private String skssqz;
    /**
     * startDate and endDate form a second pair of dates held alongside skssqq and skssqz; this
     * class does not relate the two pairs.
     */
    private String startDate;
    private String endDate;
    private String businessSource;
    private String declareType;
    /**
     * org is a boxed Long, so a message with no org leaves it null rather than zero; unboxing it
     * without a check throws NullPointerException.
     */
    private Long org;
    private String taxType;
    /**
     * sbbid is a String here, while the write-back beans use Long ids, so any conversion between
     * them falls to the caller.
     */
    private String sbbid;
    private String billStatus;
    private String dataType;
    private String billNo;
    /**
     * sjje is a BigDecimal, which keeps the exact decimal scale of the amount as received instead
     * of rounding it through a double.
     */
    private BigDecimal sjje;
    /**
     * paydate is text, not a Date, so ordering or comparing payment dates requires parsing them
     * first.
     */
    private String paydate;
    private String serialno;

    public DeclareMQMessageData() {
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getBusinessSource() {
        return businessSource;
    }

    public void setBusinessSource(String businessSource) {
        this.businessSource = businessSource;
    }

    public String getDeclareType() {
        return declareType;
    }

    public void setDeclareType(String declareType) {
        this.declareType = declareType;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public String getTaxType() {
        return taxType;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public String getSbbid() {
        return sbbid;
    }

    public void setSbbid(String sbbid) {
        this.sbbid = sbbid;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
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
        // Prints all fifteen fields in declaration order, showing unset ones as "null".
        return "DeclareMQMessageData{" + "skssqq=" + skssqq + ", " + "skssqz=" + skssqz + ", " + "startDate=" + startDate + ", " + "endDate=" + endDate + ", " + "businessSource=" + businessSource + ", " + "declareType=" + declareType + ", " + "org=" + org + ", " + "taxType=" + taxType + ", " + "sbbid=" + sbbid + ", " + "billStatus=" + billStatus + ", " + "dataType=" + dataType + ", " + "billNo=" + billNo + ", " + "sjje=" + sjje + ", " + "paydate=" + paydate + ", " + "serialno=" + serialno + "}";
    }
}
