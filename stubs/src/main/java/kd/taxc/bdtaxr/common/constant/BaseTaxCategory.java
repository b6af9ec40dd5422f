// Stand-in for kd.taxc.bdtaxr's BaseTaxCategory: ids of tax categories (bd_taxcategory) the project names. The stand-in
// numbers bd_taxcategory by the statutory order of the taxes (1 增值税 ... 11 车船税 ... 19 教育费附加, 20 地方教育附加)
// and gives the fee 文化事业建设费 id 21.
package kd.taxc.bdtaxr.common.constant;

public class BaseTaxCategory {

    /** 文化事业建设费 */
    public static final long WHSYJSF = 21L;

    /** 车船税 */
    public static final long CCS = 11L;
}
