/*
 * Holds one preset board entry: its period, a start-of-period label, an amount and an existence
 * flag. All four values are set in the constructor and can be replaced through setters.
 */
package kd.taxc.tctsa.common.entity;

import java.math.BigDecimal;

/**
 * 看板预置数据：周期、所属期起（标签）、金额、是否存在数据
 */
public class PresetData {

    private String period;
    /**
     * rangeSq is a display label string, unlike the Date-typed range fields in the other beans.
     */
    private String rangeSq;
    private BigDecimal amount;
    /**
     * isExist is a String rather than a boolean, so checks must compare it against the exact code
     * text in use.
     */
    private String isExist;

    /**
     * No argument is checked, so any of the four values can be null.
     */
    public PresetData(String period, String rangeSq, BigDecimal amount, String isExist) {
        this.period = period;
        this.rangeSq = rangeSq;
        this.amount = amount;
        this.isExist = isExist;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getRangeSq() {
        return rangeSq;
    }

    public void setRangeSq(String rangeSq) {
        this.rangeSq = rangeSq;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getIsExist() {
        return isExist;
    }

    public void setIsExist(String isExist) {
        this.isExist = isExist;
    }


    @Override
    public String toString() {
        return "PresetData{" + "period=" + period + ", " + "rangeSq=" + rangeSq + ", " + "amount=" + amount + ", " + "isExist=" + isExist + "}";
    }
}
