// Stand-in for the Kingdee Cosmic platform's OrgViewServiceHelper: the project only uses its class name (as the algo key of
// a query on bos_org), so the stand-in has no members.
package kd.bos.servicehelper.org;

public class OrgViewServiceHelper {
}
