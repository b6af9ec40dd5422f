package kd.taxc.tctsa.formplugin.eventcenter.service;

import kd.taxc.tctsa.formplugin.eventcenter.impl.TjsjbFetchSqlServiceImplByChild;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TjsjbFetchSqlServiceImplByMain;

/**
 * 取数实现选择：申报主表下的从表按申报id取数，其余取数表按组织与所属期取数
 */
public class TjsjbFetchSqlServiceFactory {

    public static TjsjbFetchSqlService factory(boolean ischild, String name) {
        return ischild ? new TjsjbFetchSqlServiceImplByChild() : new TjsjbFetchSqlServiceImplByMain();
    }
}
