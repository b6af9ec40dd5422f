/*
 * Ranking service for the industry card, type 4. It reuses the shared filter logic and widens the
 * base-data lookup so an industry can be found by number as well as by id.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * 行业排行小卡片（类型 4）：按一级行业汇总
 */
public class IndustrySmallCardService extends AbstractSmallCardService {

    @Override
    public QFilter getBaseDataQFilter(IFormView view) {
        // Passes the industry field names to the shared filter builder in
        // AbstractSmallCardService.
        return doGetBaseDataQFilter(view, "industrycode", "codeandname");
    }

    /**
     * 一级行业按长编码首段（编码）查找，故映射同时按 id 与编码
     */
    @Override
    protected Map<String, DynamicObject> getBaseDataMapper(String type) {
        Map<String, DynamicObject> map = new HashMap<>(super.getBaseDataMapper(type));
        // Iterates over a copy, because adding keys to the map it is walking would throw
        // ConcurrentModificationException. For example, a row under id "7" numbered "A" ends up
        // under both "7" and "A". If a number equals some id key, that entry is overwritten.
        new HashMap<>(map).values().forEach(v -> map.put(v.getString("number"), v));
        return map;
    }
}
