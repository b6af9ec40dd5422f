// Stand-in for the Kingdee Cosmic platform's DB: raw SQL. The stand-in's data store is no SQL database, so a statement is
// recorded (route and text, readable through statements()) and not run; it reports 0 rows affected.
package kd.bos.db;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.Recorder;

public class DB {

    private static final List<String> STATEMENTS = new ArrayList<>();

    public static synchronized boolean execute(DBRoute route, String sql) {
        STATEMENTS.add(route + ": " + sql.trim());
        Recorder.add("[db " + route + "] " + sql.trim());
        return true;
    }

    public static synchronized List<String> statements() {
        return new ArrayList<>(STATEMENTS);
    }
}
