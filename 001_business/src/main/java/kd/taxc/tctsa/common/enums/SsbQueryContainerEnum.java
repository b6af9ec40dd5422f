/*
 * Wraps the organization, date and tax-type filter identifiers from SsbProcessQueryConstant as
 * constants, each exposed through getCode.
 */
package kd.taxc.tctsa.common.enums;

import kd.taxc.tctsa.common.constant.SsbProcessQueryConstant;

/**
 * 申报进度查询报表的过滤控件标识
 */
public enum SsbQueryContainerEnum {
    ORG(SsbProcessQueryConstant.ORG),
    DATE_FIELD(SsbProcessQueryConstant.DATE_FIELD),
    TAX_TYPE(SsbProcessQueryConstant.TAX_TYPE);

    private final String code;

    SsbQueryContainerEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
