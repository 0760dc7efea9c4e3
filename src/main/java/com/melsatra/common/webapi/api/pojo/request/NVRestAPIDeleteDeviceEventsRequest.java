/*
 * JSON request body listing the event IDs to delete, sent under the key eventids; unknown keys are
 * ignored when it is read.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIDeleteDeviceEventsRequest {
    // ********************************************************************************
    // *        fields
    // ********************************************************************************
    @JsonProperty("eventids") public List<Long> eventIDs; 
    
    // ********************************************************************************
    // *        constructor
    // ********************************************************************************
    public NVRestAPIDeleteDeviceEventsRequest () {
        
    }
    
    /**
     * Stores the caller's list itself, so later changes to that list show up in the request.
     */
    public NVRestAPIDeleteDeviceEventsRequest (List<Long> eventIDs) {
        this.eventIDs = eventIDs;
    }
}
