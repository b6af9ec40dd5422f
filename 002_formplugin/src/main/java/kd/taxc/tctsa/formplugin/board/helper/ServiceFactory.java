/*
 * Maps card type codes to ranking services. It holds three service instances keyed by small-card
 * type, plus a table that turns a big-card type into its small-card type; for example, big type 2
 * (industry) becomes small type 4.
 */
package kd.taxc.tctsa.formplugin.board.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * 排行卡片服务工厂：小卡片类型 4 行业、5 管理区域、6 业务板块；大卡片类型 1 管理区域、2 行业、3 业务板块
 */
public class ServiceFactory {

    private static final Map<String, String> BIG_TO_SMALL = new HashMap<>(8);

    /**
     * One instance per type is created once, in the static block, and handed to every caller.
     */
    private static final Map<String, RankService> SERVICES = new HashMap<>(8);

    static {
        BIG_TO_SMALL.put("1", "5");
        BIG_TO_SMALL.put("2", "4");
        BIG_TO_SMALL.put("3", "6");
        SERVICES.put("4", new IndustrySmallCardService());
        SERVICES.put("5", new AreaSmallCardService());
        SERVICES.put("6", new BizSegmentSmallCardService());
    }

    public static String bigCard2SmallCard(String bigCardType) {
        // Returns null for any big-card type other than "1", "2" or "3".
        return BIG_TO_SMALL.get(bigCardType);
    }

    public static RankService getServiceFactory(String smallCardType) {
        RankService service = SERVICES.get(smallCardType);
        // An unknown type, or a null one such as an empty page-cache entry, fails here rather than
        // later with a NullPointerException.
        if (service == null) {
            throw new IllegalArgumentException("no rank service for card type " + smallCardType);
        }
        return service;
    }
}
