/*
 * Holds one tax type's figures for the cockpit: its type id, display name, tax amount and relief
 * amount. All four are set once in the constructor, and there are no setters.
 */
package kd.taxc.tctsa.common.entity;

import java.math.BigDecimal;

/**
 * 驾驶舱单税种统计数据：税种、税额、减免税额
 */
public class CockpitTaxData {

    private Long typeId;
    private String taxName;
    private BigDecimal amount;
    /**
     * jmAmount is kept separate from amount; nothing here checks one against the other or rejects
     * null.
     */
    private BigDecimal jmAmount;

    public CockpitTaxData(Long typeId, String taxName, BigDecimal amount, BigDecimal jmAmount) {
        this.typeId = typeId;
        this.taxName = taxName;
        this.amount = amount;
        this.jmAmount = jmAmount;
    }

    public Long getTypeId() {
        return typeId;
    }

    public String getTaxName() {
        return taxName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getJmAmount() {
        return jmAmount;
    }


    @Override
    public String toString() {
        // Null fields print as "null", so a missing amount shows up plainly in logs.
        return "CockpitTaxData{" + "typeId=" + typeId + ", " + "taxName=" + taxName + ", " + "amount=" + amount + ", " + "jmAmount=" + jmAmount + "}";
    }
}
