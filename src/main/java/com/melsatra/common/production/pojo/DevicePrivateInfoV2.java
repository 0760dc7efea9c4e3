package com.melsatra.common.production.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One camera's record in a version 1.1 device info file: the 1.0 record plus the MAC address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DevicePrivateInfoV2 {
    @JsonProperty("DSN")    public String serialNumber;
    /** The camera's secret key. */
    @JsonProperty("KEY")    public String key;
    @JsonProperty("MAC")    public String mac;
}
