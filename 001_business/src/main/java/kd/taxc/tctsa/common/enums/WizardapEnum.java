/*
 * Each constant is one step of a declaration progress wizard. It holds a localized title from
 * getName, a step key that is "process" for all three, a report column whose field id getFieldId
 * reads, and the column values that mark the step as reached. PREPARED accepts all four declare
 * states, DECLARED accepts only declared, and PAID accepts only the pay status "1".
 */
package kd.taxc.tctsa.common.enums;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.resource.ResManager;

/**
 * 申报进度向导的步骤：标题、步骤状态、取值的报表列、算作完成的值
 */
public enum WizardapEnum {
    PREPARED("process", SsbColEnum.DECLARESTATUS, Arrays.asList("editing", "declaring", "declared", "declarefailed")),
    DECLARED("process", SsbColEnum.DECLARESTATUS, Arrays.asList("declared")),
    PAID("process", SsbColEnum.PAYSTATUS, Arrays.asList("1"));

    private final String step;
    private final SsbColEnum col;
    private final Collection<String> fieldKeys;

    WizardapEnum(String step, SsbColEnum col, Collection<String> fieldKeys) {
        this.step = step;
        this.col = col;
        this.fieldKeys = fieldKeys;
    }

    public String getName() {
        // The default branch is what serves PAID.
        switch (this) {
            case PREPARED:
                return ResManager.loadKDString("已编制", "WizardapEnum_0", "taxc-tctsa-common", new Object[0]);
            case DECLARED:
                return ResManager.loadKDString("已申报", "WizardapEnum_1", "taxc-tctsa-common", new Object[0]);
            default:
                return ResManager.loadKDString("已缴款", "WizardapEnum_2", "taxc-tctsa-common", new Object[0]);
        }
    }

    public String getStep() {
        return step;
    }

    /**
     * Returns the fixed-size list that the constant itself holds, so every caller gets the same
     * instance and adding to it throws UnsupportedOperationException.
     */
    public Collection<String> getFieldKeys() {
        return fieldKeys;
    }

    public String getFieldId() {
        return col.getRowMetaMsgInfo().getFieldId();
    }
}
