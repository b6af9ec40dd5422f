/*
 * Runs raw SQL statements against the "taxc" database route.
 */
package kd.taxc.tctsa.common.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 直接执行 SQL（税务云库）
 */
public class DBUtils {

    public static final DBRoute TAXC = DBRoute.of("taxc");

    public static void execute(String sql) {
        DB.execute(TAXC, sql);
    }
}
