/*
 * Builds the headers sent with server requests.
 */
package com.seldevel.register.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers sent with every server request.
 */
public class APIUtil {

    public static Map<String, String> getHeadMap() {
        // A new map on each call, so a caller can add its own headers without changing anyone
        // else's.
        Map<String, String> headMap = new HashMap<>();
        headMap.put("Accept", "application/json");
        return headMap;
    }
}
