// Stand-in for the Kingdee Cosmic platform's UserConfigServiceHelper: per-user saved settings (e.g. a report's column
// layout); the stand-in keeps none, and records a clearing.
package kd.bos.servicehelper.user;

import kd.bos.host.Recorder;

public class UserConfigServiceHelper {

    public static void clearSetting(long userId, String key) {
        Recorder.add("[user " + userId + "] setting cleared: " + key);
    }
}
