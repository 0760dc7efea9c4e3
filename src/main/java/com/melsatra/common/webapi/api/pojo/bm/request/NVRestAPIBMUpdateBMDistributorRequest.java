/*
 * JSON request body for updating a distributor, with snake_case keys; unknown keys are ignored
 * when it is read.
 */
package com.melsatra.common.webapi.api.pojo.bm.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMUpdateBMDistributorRequest {
    @JsonProperty("app_id")
    public Long appID;
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonProperty("distributor_info")
    public String distributorInfo;
    
    @JsonProperty("distributor_name")
    public String distributorName;
    
    /**
     * Primitive, so it reads as false when the key is absent.
     */
    @JsonProperty("is_root")
    public boolean isRoot;
}
