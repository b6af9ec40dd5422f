package kd.taxc.tctsa.common.entity;

/**
 * 申报 MQ 事件类型
 */
public enum DeclareMQEvent {
    /**
     * 审核
     */
    AUDIT,
    /**
     * 反审核
     */
    UNAUDIT,
    /**
     * 导入
     */
    IMPORT
}
