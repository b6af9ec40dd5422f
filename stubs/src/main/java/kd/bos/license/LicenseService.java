// Stand-in for the Kingdee Cosmic platform's licence service: asked whether an org is licensed for an app. No licence
// server can be reached here, so every request is recorded and REFUSED (the stand-in never grants a licence).
package kd.bos.license;

import kd.bos.host.Recorder;

public class LicenseService {

    /** Whether the org may use the app; always false in the stand-in. */
    public static boolean checkOrgLicense(String appId, Long orgId) {
        Recorder.add("[licence] app " + appId + " org " + orgId + ": refused");
        return false;
    }
}
