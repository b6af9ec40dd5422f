/*
 * Ranks by management area. It passes the "manageareas" key and the organization attribute field
 * to the shared filter builder and reports isArea as true.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * 管理区域排行小卡片（类型 5）
 */
public class AreaSmallCardService extends AbstractSmallCardService {

    @Override
    public QFilter getBaseDataQFilter(IFormView view) {
        return doGetBaseDataQFilter(view, "manageareas", "orgattr.fbasedataid");
    }

    @Override
    protected boolean isArea() {
        return true;
    }
}
