/*
 * Gives callers in this package a static lookup of an administrative-division record by id,
 * delegating entirely to RegisterAddressUtil.
 */
package kd.taxc.tctsa.common.address;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.tctsa.common.util.RegisterAddressUtil;

/**
 * 地址工具
 */
public class AddressUtils {

    /**
     * 行政区划，同 RegisterAddressUtil.getAdmindivision
     */
    public static DynamicObject getAdmindivision(long id) {
        return RegisterAddressUtil.getAdmindivision(id);
    }
}
