package kd.taxc.tctsa.common.entity;

/**
 * 申报 MQ 主题
 */
public enum DeclareMQType {
    /**
     * 申报
     */
    DECLARE,
    /**
     * 缴款
     */
    PAY,
    /**
     * 留抵退税
     */
    TAX_REFUND
}
