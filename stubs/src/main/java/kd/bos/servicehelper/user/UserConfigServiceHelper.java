// Stand-in for the Kingdee Cosmic platform's UserConfigServiceHelper: per-user saved settings (e.g. a report's column
// layout), kept in memory; clearSetting removes one and records it.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.host.Recorder;

public class UserConfigServiceHelper {

    private static final Map<String, String> SETTINGS = new HashMap<>();

    public static synchronized void saveSetting(long userId, String key, String value) {
        SETTINGS.put(userId + "|" + key, value);
    }

    public static synchronized String getSetting(long userId, String key) {
        return SETTINGS.get(userId + "|" + key);
    }

    public static synchronized void clearSetting(long userId, String key) {
        SETTINGS.remove(userId + "|" + key);
        Recorder.add("[user " + userId + "] setting cleared: " + key);
    }
}
