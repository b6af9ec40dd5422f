/*
 * The contract each ranking card service fulfils: draw its chart for a card type, open the full
 * board, and give its base-data filter.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * 看板排行卡片服务：绘制排行图、打开更多、给出基础资料过滤条件
 */
public interface RankService {

    void initChat(IFormView view, String type);

    void jumpToFullBoard(IFormView view);

    QFilter getBaseDataQFilter(IFormView view);
}
