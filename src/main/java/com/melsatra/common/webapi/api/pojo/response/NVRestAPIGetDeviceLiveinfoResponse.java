/*
 * Reply wrapping one NVDeviceLiveinfo. NVDeviceConfigManager reads its wifiSSID and merges it into
 * the node.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melsatra.common.webapi.pojo.device.NVDeviceLiveinfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceLiveinfoResponse {
    public NVDeviceLiveinfo liveinfo;
}
