package com.melsatra.common.webapi.pojo.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melsatra.common.webapi.pojo.NVPushPlatform;

/**
 * One install that receives pushes: regid is the push service's registration id on platform.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NVUserPNSInfo {
    public String hostname;
    public String udid;
    public String locale;
    public String timezone;
    public String regid;
    public String systemVersion;
    public String hardwareModule;
    public NVPushPlatform platform;
}
