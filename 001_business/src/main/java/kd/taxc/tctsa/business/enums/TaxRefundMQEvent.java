/*
 * Lists the tax refund queue events; match returns the name of the constant equal to the text
 * ignoring case, or null if none matches.
 */
package kd.taxc.tctsa.business.enums;

/**
 * 退税 mq事件类型
 */
public enum TaxRefundMQEvent {
    /**
     * 插入事件
     */
    NEW,
    /**
     * 删除事件
     */
    DELETE,
    /**
     * 修改事件
     */
    UPDATE;

    public static String match(String act) {
        for (TaxRefundMQEvent value : TaxRefundMQEvent.values()) {
            if (value.name().equalsIgnoreCase(act)) {
                return value.name();
            }
        }
        return null;
    }
}
