/*
 * Decides which earlier credit levels count as a drop of at least a chosen number of steps from
 * the current level. It uses the declaration order of CreditLevelEnum as the scale and labels each
 * match with a localized step count.
 */
package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * 信用级别降级标准（过滤字段 demoterange 的值）："1" 降一级及以上，"2" 降两级及以上，"3" 降三级及以上
 */
public enum RangeLevelEnum {
    ONE("1", 1),
    TWO("2", 2),
    THREE("3", 3);

    private final String code;
    private final int steps;

    RangeLevelEnum(String code, int steps) {
        this.code = code;
        this.steps = steps;
    }

    public String getCode() {
        return code;
    }

    public int getSteps() {
        return steps;
    }

    /**
     * 当前级别在该降级标准下，哪些历史级别算作降级，及每个的降级说明。
     * 返回 "历史级别1,历史级别2|说明1,说明2"（如当前 C、降一级及以上："A,B,M|降3级,降2级,降1级"）；无匹配返回 null
     */
    public static String getlevelsByRangeLevel(String currentLevel, String rangeLevel) {
        CreditLevelEnum current = CreditLevelEnum.getByLevel(currentLevel == null ? null : currentLevel.trim());
        RangeLevelEnum range = null;
        for (RangeLevelEnum e : values()) {
            if (e.code.equals(rangeLevel == null ? null : rangeLevel.trim())) {
                range = e;
            }
        }
        // Both inputs are trimmed before lookup. An unknown level or range code returns null
        // before any list is built.
        if (current == null || range == null) {
            return null;
        }
        List<String> levels = new ArrayList<>();
        List<String> shows = new ArrayList<>();
        for (CreditLevelEnum before : CreditLevelEnum.values()) {
            // A positive down means before is declared ahead of current. For example, with steps 2
            // and current at ordinal 3, ordinals 0 and 1 are kept (down 3 and 2) and ordinal 2 is
            // skipped (down 1).
            int down = current.ordinal() - before.ordinal();
            if (down >= range.steps) {
                levels.add(before.getLevel());
                shows.add(String.format(ResManager.loadKDString("降%s级", "RangeLevelEnum_0", "taxc-tctsa-common", new Object[0]), down));
            }
        }
        return levels.isEmpty() ? null : String.join(",", levels) + "|" + String.join(",", shows);
    }
}
