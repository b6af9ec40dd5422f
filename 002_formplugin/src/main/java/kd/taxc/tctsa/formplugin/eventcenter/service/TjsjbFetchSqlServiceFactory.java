package kd.taxc.tctsa.formplugin.eventcenter.service;

import kd.taxc.tctsa.formplugin.eventcenter.impl.TjsjbFetchSqlServiceImplByChild;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TjsjbFetchSqlServiceImplByMain;

/**
 * 取数实现选择：ischild 为 false 的取数表（申报主表 name 及其从表 subname）在从表上按申报id取数；
 * ischild 为 true 的其余取数表在 name 上按组织与所属期取数
 */
public class TjsjbFetchSqlServiceFactory {

    public static TjsjbFetchSqlService factory(boolean ischild, String name) {
        // true selects TjsjbFetchSqlServiceImplByChild and false selects ByMain, with a new
        // instance on every call.
        return ischild ? new TjsjbFetchSqlServiceImplByChild() : new TjsjbFetchSqlServiceImplByMain();
    }
}
