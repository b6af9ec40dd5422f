/*
 * Wraps a single write-back bean in a fixed one-element list and passes it to
 * LdtsWriteBackServiceImpl.startWriteBack.
 */
package kd.taxc.tctsa.formplugin.eventcenter;

import java.util.Collections;

import kd.taxc.tctsa.common.entity.LdtsWriteBackBean;
import kd.taxc.tctsa.formplugin.eventcenter.impl.LdtsWriteBackServiceImpl;

/**
 * 业务服务 LdtsWriteBack：退税消息回写优惠明细表
 */
public class LdtsWriteBackService {

    public void executorLdtsWriteBack(LdtsWriteBackBean bean) {
        LdtsWriteBackServiceImpl.startWriteBack(Collections.singletonList(bean));
    }
}
