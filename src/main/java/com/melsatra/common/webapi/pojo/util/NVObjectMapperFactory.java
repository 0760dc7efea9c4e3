package com.melsatra.common.webapi.pojo.util;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one ObjectMapper shared by the app (thread-safe once configured).
 */
public class NVObjectMapperFactory {
    private static final ObjectMapper mapper = new ObjectMapper();

    public static ObjectMapper getObjectMapper() {
        return mapper;
    }
}
