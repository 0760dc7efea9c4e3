package com.melsatra.common.production.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One camera's record in a version 1.0 device info file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DevicePrivateInfo {
    @JsonProperty("DSN")    public String serialNumber;
    /** The camera's secret key. */
    @JsonProperty("KEY")    public String key;
}
