// Stand-in for the Kingdee Cosmic platform's licence service: asked whether an org is licensed for an app. No licence
// server can be reached here, so every request is recorded and REFUSED (the stand-in never grants a licence).
package kd.bos.license;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.Recorder;

public class LicenseService {

    private static final List<String> REQUESTS = new ArrayList<>();

    /** Whether the org may use the app; always false in the stand-in. */
    public static synchronized boolean checkOrgLicense(String appId, Long orgId) {
        REQUESTS.add(appId + "/" + orgId);
        Recorder.add("[licence] app " + appId + " org " + orgId + ": refused");
        return false;
    }

    public static synchronized List<String> requests() {
        return new ArrayList<>(REQUESTS);
    }
}
