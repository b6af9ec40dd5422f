// Stand-in for the Kingdee Cosmic platform's IUpgradeService: a data upgrade an app runs when it is installed or
// upgraded (here also started by name through DispatchServiceHelper).
package kd.bos.service.upgrade;

public interface IUpgradeService {
    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
