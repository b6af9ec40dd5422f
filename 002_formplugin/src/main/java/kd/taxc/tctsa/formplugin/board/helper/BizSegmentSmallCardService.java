/*
 * Ranks by business segment. It passes the "bizsegment" key and the organization attribute field
 * to the shared filter builder.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * 业务板块排行小卡片（类型 6）
 */
public class BizSegmentSmallCardService extends AbstractSmallCardService {

    @Override
    public QFilter getBaseDataQFilter(IFormView view) {
        return doGetBaseDataQFilter(view, "bizsegment", "orgattr.fbasedataid");
    }
}
