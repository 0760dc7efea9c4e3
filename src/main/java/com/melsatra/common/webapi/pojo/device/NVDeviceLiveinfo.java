/*
 * Live state of one device as reported by the cloud. Jackson fills it from a
 * NVRestAPIGetDeviceLiveinfoResponse, and NVDeviceNode.mergeLiveInfo copies it into a node.
 */
package com.melsatra.common.webapi.pojo.device;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The device's current state as the cloud knows it; same JSON names as NVDeviceNode. A null field
 * is unknown (NVDeviceNode.mergeLiveInfo skips it).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceLiveinfo {
    /**
     * Every field is a boxed type, so a key missing from the JSON stays null rather than false or
     * 0. The JSON key string, not the Java field name, is what must match NVDeviceNode.
     */
    @JsonProperty("OE")     public Boolean              online;
    @JsonProperty("SA")     public String               server;
    @JsonProperty("CF")     public String               currentFirmware;
    @JsonProperty("NF")     public String               newestFirmware;
    @JsonProperty("UR")     public Integer              unread;
    @JsonProperty("KEY")    public String               key;
    @JsonProperty("DA")     public String               address;
    @JsonProperty("AO")     public Boolean              audio;
    @JsonProperty("FP")     public Boolean              flip;
    @JsonProperty("LT")     public Boolean              light;
    @JsonProperty("SD")     public Boolean              sdcard;
    @JsonProperty("WD")     public String               wifiSSID;
    @JsonProperty("WL")     public Integer              wifiSL;
    /**
     * Read and written as the enum ordinal: 2 means UPGRADING and 4 means FAILED. A constant added
     * anywhere but the end would shift what these numbers mean.
     */
    @JsonProperty("US")     @JsonFormat(shape = JsonFormat.Shape.NUMBER_INT)
                            public NVDeviceFirmwareUpgradeState upgradeState;
}
