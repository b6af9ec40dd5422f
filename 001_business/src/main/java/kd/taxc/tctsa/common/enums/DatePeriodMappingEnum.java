/*
 * Turns a fill period code and a start month into the label suffix written after the year.
 */
package kd.taxc.tctsa.common.enums;

/**
 * 填报周期与所属期标签后缀（接在 yyyy 之后）：月 "-MM"，季 "Q1".."Q4"，半年 "H1"/"H2"
 */
public enum DatePeriodMappingEnum {
    MONTH("1"),
    SEASON("2"),
    HALFYEAR("3");

    private final String period;

    DatePeriodMappingEnum(String period) {
        this.period = period;
    }

    public String getPeriod() {
        return period;
    }

    /**
     * @param period  填报周期 1 月 2 季 3 半年
     * @param monthMM 所属期起的月份 "01".."12"
     */
    public static String getShowYueByYue(String period, String monthMM) {
        // A null monthMM throws NullPointerException and non-numeric text throws
        // NumberFormatException, before the period is checked.
        int month = Integer.parseInt(monthMM.trim());
        if (MONTH.period.equals(period)) {
            // Pads to two digits, so "3" becomes "-03".
            return "-" + (month < 10 ? "0" + month : String.valueOf(month));
        }
        if (SEASON.period.equals(period)) {
            // Integer division groups the months in threes, for example month 8 gives (8-1)/3+1 =
            // 3, so "Q3".
            return "Q" + ((month - 1) / 3 + 1);
        }
        if (HALFYEAR.period.equals(period)) {
            // Month 8 gives (8-1)/6+1 = 2, so "H2"; months 1 to 6 give "H1".
            return "H" + ((month - 1) / 6 + 1);
        }
        // An unknown period code yields an empty suffix rather than an error.
        return "";
    }
}
