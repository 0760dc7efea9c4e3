/*
 * Reply listing device nodes. If the list is missing from the JSON, devices stays null.
 */
package com.melsatra.common.webapi.api.pojo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetDeviceListResponse {
    public List<NVDeviceNode> devices;
}
