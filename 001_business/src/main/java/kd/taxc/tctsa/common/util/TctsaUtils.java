/*
 * Helpers shared by the tax statistics code. One reads an organization's fields into a string map,
 * another flattens JSON text into string maps, and a third splits a date range into whole filing
 * periods aligned to the calendar year. The period helper relies on DateUtils for midnight-based
 * bounds, so its dates compare as whole days. The logger is the only static state.
 */
package kd.taxc.tctsa.common.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;

/**
 * 税务统计公共方法
 */
public class TctsaUtils {

    private static final Log logger = LogFactory.getLog(TctsaUtils.class);

    /**
     * 取组织（bos_org）的若干字段，字段值转为字符串；组织不存在或查询出错时返回空 Map
     */
    public static Map<String, String> getInfoByOrgIdFromErp(String orgId, String... fields) {
        Map<String, String> info = new HashMap<>(16);
        // orgId is parsed before the try block, so a null or non-numeric id throws instead of
        // returning an empty map.
        QFilter idFilter = new QFilter("id", "=", Long.parseLong(orgId.trim()));
        // try-with-resources closes the DataSet on every path, and only the first row is read.
        try (DataSet ds = QueryServiceHelper.queryDataSet(OrgViewServiceHelper.class.getName(), OrgUtils.ORG_ENTITY,
                String.join(",", fields), new QFilter[]{idFilter}, "id")) {
            Iterator<Row> iter = ds.iterator();
            if (iter.hasNext()) {
                Row row = iter.next();
                for (String field : fields) {
                    info.put(field, row.getString(field));
                }
            }
        } catch (Exception e) {
            logger.error("getInfoByOrgIdFromErp " + orgId + ": " + e.getMessage());
            // Any failure, even after some fields were put, returns a fresh empty map, so callers
            // never see a partial result.
            return new HashMap<>(16);
        }
        return info;
    }

    /**
     * 解析 JSON：数组得每个对象一个 Map，单个对象得只有一项的列表；值一律转为字符串；空串返回 null
     */
    public static List<Map<String, String>> parseJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        Object parsed = JSON.parse(json.trim());
        List<Map<String, String>> out = new ArrayList<>();
        if (parsed instanceof JSONArray) {
            // Array elements that are not objects, such as numbers or nested arrays, are skipped.
            // A top-level scalar gives an empty list rather than null.
            for (Object o : (JSONArray) parsed) {
                if (o instanceof JSONObject) {
                    out.add(toStringMap((JSONObject) o));
                }
            }
        } else if (parsed instanceof JSONObject) {
            out.add(toStringMap((JSONObject) parsed));
        }
        return out;
    }

    private static Map<String, String> toStringMap(JSONObject obj) {
        Map<String, String> map = new HashMap<>(16);
        for (Map.Entry<String, Object> e : obj.entrySet()) {
            Object v = e.getValue();
            // Non-string values become their JSON text: {"a":1,"b":[1,2]} gives a = "1" and b =
            // "[1,2]", while a JSON null stays null.
            map.put(e.getKey(), v == null ? null : (v instanceof String ? (String) v : JSON.toJSONString(v)));
        }
        return map;
    }

    /**
     * 区间 [start, end] 内完整的填报所属期（period：1 月 2 季 3 半年 4 年），每项 {startdate, enddate}，按时间先后
     */
    public static List<Map<String, Date>> getCalDate(String period, Date start, Date end) {
        List<Map<String, Date>> out = new ArrayList<>();
        if (start == null || end == null) {
            return out;
        }
        int months;
        // String.valueOf turns a null period into "null", which falls to the default and returns
        // an empty list.
        switch (String.valueOf(period)) {
            case "1":
                months = 1;
                break;
            case "2":
                months = 3;
                break;
            case "3":
                months = 6;
                break;
            case "4":
                months = 12;
                break;
            default:
                return out;
        }
        Date from = DateUtils.getDayFirst(start);
        Date to = DateUtils.getDayFirst(end);
        // Stepping starts at January 1 of the start's year so periods stay aligned to the
        // calendar, and a period is kept only if it lies wholly inside the range. With period "2"
        // and 2024-02-15 to 2024-09-30, January–March is dropped because it starts before the
        // 15th, April–June and July–September are kept, and October 1 ends the loop.
        Date periodStart = DateUtils.getFirstDateOfYear(from);
        while (!periodStart.after(to)) {
            Date periodEnd = DateUtils.getLastDateOfMonth2(DateUtils.addMonth(periodStart, months - 1));
            if (!periodStart.before(from) && !periodEnd.after(to)) {
                Map<String, Date> map = new HashMap<>(4);
                map.put("startdate", periodStart);
                map.put("enddate", periodEnd);
                out.add(map);
            }
            periodStart = DateUtils.addMonth(periodStart, months);
        }
        return out;
    }
}
