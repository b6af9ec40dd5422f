// Part of the stand-in for the Kingdee Cosmic platform: the record of what plug-ins did to the views, in order,
// which the runner prints after each step.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

public final class Recorder {

    private static final List<String> LINES = new ArrayList<>();
    private static int printed;

    private Recorder() {
    }

    public static synchronized void add(String line) {
        LINES.add(line);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    /** Lines added since the last call. */
    public static synchronized List<String> fresh() {
        List<String> out = new ArrayList<>(LINES.subList(printed, LINES.size()));
        printed = LINES.size();
        return out;
    }

    public static synchronized void clear() {
        LINES.clear();
        printed = 0;
    }
}
