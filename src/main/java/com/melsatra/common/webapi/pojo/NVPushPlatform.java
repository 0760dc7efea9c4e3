/*
 * Push service that a registration id belongs to. Jackson writes the constant's name, so renaming
 * a constant changes the JSON.
 */
package com.melsatra.common.webapi.pojo;

public enum NVPushPlatform {
    GCM,
    BAIDU,
}
