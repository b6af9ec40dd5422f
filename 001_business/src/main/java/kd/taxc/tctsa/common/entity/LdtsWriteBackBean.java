/*
 * Holds one retained-tax-credit refund write-back record and is Serializable. equals and hashCode
 * cover all nine fields, so the record can be de-duplicated in hash-based collections. Two records
 * count as the same only when every field matches, including event and topic.
 */
package kd.taxc.tctsa.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * 留抵退税回写数据（MQ 消息体，也由升级服务构造）；按值比较，用于去重
 */
public class LdtsWriteBackBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible as long as the field layout
     * stays the same.
     */
    private static final long serialVersionUID = 1L;

    private String event;
    private String topic;
    private String tax;
    private Long org;
    private String type;
    private String skssqq;
    private String skssqz;
    /**
     * Both amounts are compared with BigDecimal.equals, which also checks scale: 1.0 and 1.00 are
     * treated as different, so two records like that are not de-duplicated.
     */
    private BigDecimal bqsqthzlldtse;
    private BigDecimal bqsqthclldtse;

    public LdtsWriteBackBean() {
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public BigDecimal getBqsqthzlldtse() {
        return bqsqthzlldtse;
    }

    public void setBqsqthzlldtse(BigDecimal bqsqthzlldtse) {
        this.bqsqthzlldtse = bqsqthzlldtse;
    }

    public BigDecimal getBqsqthclldtse() {
        return bqsqthclldtse;
    }

    public void setBqsqthclldtse(BigDecimal bqsqthclldtse) {
        this.bqsqthclldtse = bqsqthclldtse;
    }


    /**
     * Uses instanceof, so a subclass instance can compare equal to a plain instance that has the
     * same field values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LdtsWriteBackBean)) {
            return false;
        }
        LdtsWriteBackBean other = (LdtsWriteBackBean) o;
        // Objects.equals treats two nulls as equal, so records that both leave the same field
        // unset still match.
        return Objects.equals(event, other.event)
                && Objects.equals(topic, other.topic)
                && Objects.equals(tax, other.tax)
                && Objects.equals(org, other.org)
                && Objects.equals(type, other.type)
                && Objects.equals(skssqq, other.skssqq)
                && Objects.equals(skssqz, other.skssqz)
                && Objects.equals(bqsqthzlldtse, other.bqsqthzlldtse)
                && Objects.equals(bqsqthclldtse, other.bqsqthclldtse);
    }

    /**
     * Uses the same nine fields as equals, which keeps the equals and hashCode contract. Because
     * the fields are mutable, changing one after the object has been put in a HashSet leaves it in
     * the wrong bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(event, topic, tax, org, type, skssqq, skssqz, bqsqthzlldtse, bqsqthclldtse);
    }

    @Override
    public String toString() {
        return "LdtsWriteBackBean{" + "event=" + event + ", " + "topic=" + topic + ", " + "tax=" + tax + ", " + "org=" + org + ", " + "type=" + type + ", " + "skssqq=" + skssqq + ", " + "skssqz=" + skssqz + ", " + "bqsqthzlldtse=" + bqsqthzlldtse + ", " + "bqsqthclldtse=" + bqsqthclldtse + "}";
    }
}
