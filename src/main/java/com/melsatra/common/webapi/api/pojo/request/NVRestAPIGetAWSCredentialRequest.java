/*
 * Request naming a bucket and a type. Only bucket is serialized, because type is marked
 * @JsonIgnore; type holds the key string of one of the enum constants.
 */
package com.melsatra.common.webapi.api.pojo.request;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVRestAPIGetAWSCredentialRequest {
    
    // ********************************************************************************
    // *        fields
    // ********************************************************************************
    
    @JsonIgnore
    public String type;
    public String bucket;
            
    // ********************************************************************************
    // *        constructor
    // ********************************************************************************
    
    public NVRestAPIGetAWSCredentialRequest() {
       // The no-argument constructor defaults the type to t10.
       this.type = NVGetAWSCredentialType.t10.key;
    }
    
    public NVRestAPIGetAWSCredentialRequest(NVGetAWSCredentialType type, String bucket) {
        // A null type throws NullPointerException here.
        this.type = type.key;
        this.bucket = bucket;
    }
    
    public enum NVGetAWSCredentialType {
        t10("t10"),
        t11("t11"),
        t20("t20"),
        ;
        
        /**
         * Each constant's key is the same text as its own name.
         */
        private String key;
        
        private NVGetAWSCredentialType (String key) {
            this.key = key;
        }
    }
}
