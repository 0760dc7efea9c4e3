/*
 * Permissions serialized as integers by declaration position, so reordering or inserting constants
 * changes what stored numbers mean.
 */
package com.melsatra.common.webapi.pojo.bm;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.NUMBER_INT)
public enum NVBMPermission {
    P_DEBUG,
    P_ROOT,
    P_BMACCOUNT_ADMIN,
    P_READ_MEMBER,
    P_WRITE_MEMBER,
    P_READ_DEVICE,
    P_WRITE_DEVICE,
    P_READ_DEVICE_2,
    P_WRITE_DEVICE_2,
    P_READ_DEVICE_3,
    P_WRITE_DEVICE_3,
    P_READ_APP_DISTRIBUTOR,
    P_WRITE_APP_DISTRIBUTOR,
}
