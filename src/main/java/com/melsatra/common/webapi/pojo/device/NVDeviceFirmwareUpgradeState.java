package com.melsatra.common.webapi.pojo.device;

/**
 * Sent as the ordinal (NVDeviceNode, NVDeviceLiveinfo), so constants keep their order.
 */
public enum NVDeviceFirmwareUpgradeState {
    IDLE,
    DOWNLOADING,
    UPGRADING,
    SUCCEEDED,
    FAILED,
}
