/*
 * Fills a small ranking card's list box with three categories: industry, management area and
 * business segment, with item ids 4, 5 and 6. It draws the industry chart when the card opens and
 * redraws the chart on each list-box click, through the RankService that ServiceFactory returns
 * for the item id. The "query more" button opens the full board for the id stored in the page
 * cache under "selectedlistboxid". ServiceFactory throws for any id other than 4, 5 or 6, so that
 * cached value must be one of them.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import java.util.ArrayList;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ListboxItem;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 看板排行小卡片：行业、管理区域、业务板块前五名
 */
public class BoardRankCardPlugin extends AbstractFormPlugin implements ListboxClickListener {

    private static final String LISTBOXAP = "listboxap";

    private static final String QUERYMORE = "querymore";

    /**
     * Serves as both the id of the first list item and the card type of the chart drawn on open.
     */
    private static final String INDUSTRY = "4";

    @Override
    public void registerListener(EventObject e) {
        Listbox listbox = this.getControl(LISTBOXAP);
        listbox.addListboxClickListener(this);
        this.addClickListeners(QUERYMORE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        ArrayList<ListboxItem> items = new ArrayList<>();
        items.add(new ListboxItem(INDUSTRY, ResManager.loadKDString("行业", "BoardRankCardPlugin_0", "taxc-tctsa-formplugin", new Object[0])));
        items.add(new ListboxItem("5", ResManager.loadKDString("管理区域", "BoardRankCardPlugin_1", "taxc-tctsa-formplugin", new Object[0])));
        items.add(new ListboxItem("6", ResManager.loadKDString("业务板块", "BoardRankCardPlugin_2", "taxc-tctsa-formplugin", new Object[0])));
        Listbox listbox = this.getControl(LISTBOXAP);
        listbox.addItems(items);
        ((AbstractRankService) ServiceFactory.getServiceFactory(INDUSTRY)).cacheListBox(items, getView());
        // Draws the first item's chart at once, so the card does not open empty.
        ServiceFactory.getServiceFactory(INDUSTRY).initChat(getView(), INDUSTRY);
    }

    @Override
    public void listboxClick(ListboxEvent evt) {
        // The clicked item's id ("4", "5" or "6") is used both to pick the service and as the type
        // it draws.
        ServiceFactory.getServiceFactory(evt.getItemId()).initChat(getView(), evt.getItemId());
    }

    @Override
    public void click(EventObject evt) {
        // Only "querymore" is registered for clicks here, but the key is still checked before
        // acting.
        if (QUERYMORE.equals(((Control) evt.getSource()).getKey())) {
            ServiceFactory.getServiceFactory(getPageCache().get("selectedlistboxid")).jumpToFullBoard(getView());
        }
    }
}
