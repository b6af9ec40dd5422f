/*
 * Static helpers that format, parse, truncate and shift java.util.Date values with Calendar in the
 * default time zone, and find the bounds of months, quarters, half-years and years. Period ends
 * come in two forms: getLastDateOfMonth gives 23:59:59, while getLastDateOfMonth2 and lastOfPeriod
 * give midnight for equality checks against date-only fields. Parsing either applies one given
 * pattern loosely or tries a fixed pattern list strictly through parseWhole. Each call builds its
 * own SimpleDateFormat and Calendar.
 */
package kd.taxc.tctsa.common.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    public static final String YYYY_MM = "yyyy-MM";

    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public static final String YYYYMMDD_CHINESE = "yyyy年MM月dd日";

    /**
     * stringToDateInAnyFormat 依次尝试的格式（须整串匹配）
     */
    private static final String[] ANY_FORMATS = {YYYY_MM_DD_HH_MM_SS, "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss", YYYY_MM_DD, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd", YYYYMMDD_CHINESE,
            "yyyy年MM月", YYYY_MM, "yyyy"};

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static Date startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static Date endOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 日期格式化为 yyyy-MM-dd
     */
    public static String format(Date date) {
        return format(date, YYYY_MM_DD);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 当年第一天 00:00:00
     */
    public static Date getFirstDateOfYear(Date date) {
        Calendar c = calendar(date);
        // The date must not be null here, unlike in getFirstDateOfMonth, because Calendar.setTime
        // reads it directly.
        c.set(Calendar.DAY_OF_YEAR, 1);
        return startOfDay(c);
    }

    /**
     * 当月第一天 00:00:00
     */
    public static Date getFirstDateOfMonth(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return startOfDay(c);
    }

    /**
     * 当月最后一天 23:59:59
     */
    public static Date getLastDateOfMonth(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return endOfDay(c);
    }

    /**
     * 日期格式化为 yyyy-MM
     */
    public static String formatMonth(Date date) {
        return format(date, YYYY_MM);
    }

    /**
     * 字符串转日期，格式宽松：见 stringToDateInAnyFormat；空串返回 null
     */
    public static Date stringToDate(String str) {
        return stringToDateInAnyFormat(str);
    }

    /**
     * 按格式转日期（SimpleDateFormat.parse 语义：格式之后多余的文字忽略，如 "2021Q1" 按 yyyy 得 2021-01-01）；
     * 空串或解析不了返回 null
     */
    public static Date stringToDate(String str, String pattern) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        // Unlike parseWhole, this parse stays lenient and ignores trailing text, so it returns
        // null only when no prefix parses.
        return new SimpleDateFormat(pattern).parse(str.trim(), pos);
    }

    /**
     * 以常见格式之一解析日期：yyyy-MM-dd[ HH:mm[:ss]]、ISO 时间、yyyy/MM/dd、yyyyMMdd、yyyy年MM月dd日、yyyy-MM、yyyy、
     * Date.toString() 的文字（如 "Tue Jan 02 00:00:00 CST 2024"）或毫秒数；空串或都不匹配返回 null
     */
    public static Date stringToDateInAnyFormat(String str) {
        if (str == null || str.trim().isEmpty()) {
            return null;
        }
        String s = str.trim();
        // For example, "2024-01-02 10:00" fails the first pattern for lack of seconds and is taken
        // by "yyyy-MM-dd HH:mm". "2024-01" reaches yyyy-MM only after every day-bearing pattern
        // fails.
        for (String pattern : ANY_FORMATS) {
            Date d = parseWhole(s, new SimpleDateFormat(pattern));
            if (d != null) {
                return d;
            }
        }
        // The US locale lets English day and month names such as "Tue Jan" parse whatever the
        // default locale is.
        Date d = parseWhole(s, new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US));
        if (d != null) {
            return d;
        }
        // A string of nine or more digits, optionally negative, that no pattern accepted is read
        // as epoch milliseconds.
        if (s.matches("-?\\d{9,}")) {
            return new Date(Long.parseLong(s));
        }
        return null;
    }

    private static Date parseWhole(String s, SimpleDateFormat format) {
        // Non-lenient mode rejects values such as month 13, and the index check rejects trailing
        // text, so "2024-01-02x" fails every pattern.
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = format.parse(s, pos);
        return d != null && pos.getIndex() == s.length() ? d : null;
    }

    /**
     * 按格式截断：先格式化再解析，比格式更细的部分归零
     */
    public static Date trunc(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // For example, pattern yyyy-MM turns 2024-03-15 10:20 into the text "2024-03" and back
        // into 2024-03-01 00:00:00.
        return stringToDate(format(date, pattern), pattern);
    }

    /**
     * 当天 00:00:00
     */
    public static Date getDayFirst(Date date) {
        if (date == null) {
            return null;
        }
        return startOfDay(calendar(date));
    }

    public static Date addMonth(Date date, int months) {
        Calendar c = calendar(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    public static Date addYear(Date date, int years) {
        Calendar c = calendar(date);
        c.add(Calendar.YEAR, years);
        return c.getTime();
    }

    public static int getYearOfDate(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /**
     * 月份 1-12
     */
    public static int getMonthOfDate(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    /**
     * 当月第几天
     */
    public static int getDayOfDate(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 两个日期相差的自然月数（不论先后，取绝对值）
     */
    public static int getMonthDiff(Date a, Date b) {
        Calendar ca = calendar(a);
        Calendar cb = calendar(b);
        // Only the year and month fields count and days are ignored: 2024-01-31 against 2023-11-01
        // gives 12 + 0 - 10 = 2.
        int diff = (ca.get(Calendar.YEAR) - cb.get(Calendar.YEAR)) * 12 + ca.get(Calendar.MONTH) - cb.get(Calendar.MONTH);
        return Math.abs(diff);
    }

    /**
     * 起止之间（含两端）每个月的 yyyy-MM，升序
     */
    public static List<String> getMonthBetween(Date start, Date end) {
        List<String> months = new ArrayList<>();
        if (start == null || end == null) {
            return months;
        }
        // Both ends move to the first of their month, so the day of month cannot stop the loop
        // early. For example, 2024-01-31 to 2024-03-01 yields 2024-01, 2024-02 and 2024-03, and a
        // start in a later month than the end yields an empty list.
        Calendar c = calendar(getFirstDateOfMonth(start));
        Date last = getFirstDateOfMonth(end);
        while (!c.getTime().after(last)) {
            months.add(formatMonth(c.getTime()));
            c.add(Calendar.MONTH, 1);
        }
        return months;
    }

    /**
     * 当月最后一天 00:00:00（用于与日期字段比较相等）
     */
    public static Date getLastDateOfMonth2(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return startOfDay(c);
    }

    /**
     * 所在季度第一天 00:00:00
     */
    public static Date getFirstDateOfSeason(Date date) {
        return firstOfPeriod(date, 3);
    }

    /**
     * 所在季度最后一天 00:00:00
     */
    public static Date getLastDateOfSeason(Date date) {
        return lastOfPeriod(date, 3);
    }

    /**
     * 所在半年第一天 00:00:00
     */
    public static Date getFirstDateOfHalfYear(Date date) {
        return firstOfPeriod(date, 6);
    }

    /**
     * 所在半年最后一天 00:00:00
     */
    public static Date getLastDateOfHalfYear(Date date) {
        return lastOfPeriod(date, 6);
    }

    /**
     * 当年最后一天 00:00:00
     */
    public static Date getLastDateOfYear(Date date) {
        return lastOfPeriod(date, 12);
    }

    private static Date firstOfPeriod(Date date, int months) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        // Integer division floors the zero-based month to the period start. August (7) with 3
        // gives 6, which is July; with 6 it also gives July; with 12 it gives January.
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / months * months);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return startOfDay(c);
    }

    private static Date lastOfPeriod(Date date, int months) {
        if (date == null) {
            return null;
        }
        // Moves to the first day of the period's last month, then to that month's last day at
        // midnight. August with 3 goes to July 1, then September 1, then September 30.
        return getLastDateOfMonth2(addMonth(firstOfPeriod(date, months), months - 1));
    }

    /**
     * 某年第 n 季度（1-4）第一天
     */
    public static Date getDateBySeasonal(Date yearDate, String quarterNo) {
        Calendar c = calendar(getFirstDateOfYear(yearDate));
        // A quarterNo of "3" adds 6 months to January 1, giving July 1. A non-numeric value throws
        // NumberFormatException.
        c.add(Calendar.MONTH, (Integer.parseInt(quarterNo.trim()) - 1) * 3);
        return c.getTime();
    }

    /**
     * 按所属期跨度判断申报期限：1 个月 month，3 个月 season，6 个月 halfyear，12 个月 year
     */
    public static String getTaxLimit(Date skssqq, Date skssqz) {
        if (skssqq == null || skssqz == null) {
            return null;
        }
        // Months are counted inclusively, and the order of the two dates does not matter because
        // getMonthDiff is absolute. For example, 2024-01-01 to 2024-03-31 gives 2 + 1 = 3, which
        // is season.
        int months = getMonthDiff(skssqz, skssqq) + 1;
        switch (months) {
            case 1:
                return "month";
            case 3:
                return "season";
            case 6:
                return "halfyear";
            case 12:
                return "year";
            default:
                // Spans other than 1, 3, 6 or 12 fall to the nearest shorter limit: 2 months is
                // month, 5 is season and 11 is halfyear, and anything above 12 is year.
                return months < 3 ? "month" : (months < 6 ? "season" : (months < 12 ? "halfyear" : "year"));
        }
    }
}
