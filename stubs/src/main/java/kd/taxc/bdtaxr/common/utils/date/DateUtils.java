// Stand-in for kd.taxc.bdtaxr's DateUtils: date formatting.
package kd.taxc.bdtaxr.common.utils.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
