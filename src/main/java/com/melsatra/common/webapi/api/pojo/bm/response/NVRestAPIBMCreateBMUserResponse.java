/*
 * JSON response for creating a user, carrying the user, the email and a plaintext password under
 * the keys user, email and pass. Unknown keys are ignored when it is read.
 */
package com.melsatra.common.webapi.api.pojo.bm.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIBMCreateBMUserResponse {
    // ********************************************************************************
    // *        fields
    // ********************************************************************************
    @JsonProperty("user")
    public String user;
    
    @JsonProperty("email")
    public String email;
    
    @JsonProperty("pass")
    public String passwordPlaintext;
        
    // ********************************************************************************
    // *        constructor
    // ********************************************************************************
    NVRestAPIBMCreateBMUserResponse () {
        
    }
    
    /**
     * Stores the three values as given, without checks or changes.
     */
    public NVRestAPIBMCreateBMUserResponse (String user, String email, String plaintextPassword) {
        this.user = user;
        this.email = email;
        this.passwordPlaintext = plaintextPassword;
    }
}
