// Stand-in for kd.taxc.bdtaxr's PredetailConstant: constants of the preferential-detail statistics.
package kd.taxc.bdtaxr.common.constant.tctsa;

import java.math.BigDecimal;

public class PredetailConstant {

    /** 减免收入折算减免税额的比例：减免收入 * 0.25 + 减免额 */
    public static final BigDecimal RATIO = new BigDecimal("0.25");
}
