/*
 * Static, stateless helpers for building customer config requests. One turns a JSON array of
 * objects into a string map. Two build headers carrying a single Cache-Control directive, and one
 * formats a User-Agent value from client properties.
 */
package com.quabelor.customerconfig.client.command;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.quabelor.customerconfig.client.CustomerConfigClientProperties;

import java.util.HashMap;
import java.util.Map;

import shaded.org.springframework.http.HttpHeaders;

/**
 * <p>
 * The {@code RequestHelper} class holds helper methods
 * for creating customer config requests.
 * </p>
 */
public class RequestHelper {

    private static final String CLIENT_NAME = "Customer Config Client";

    public static Map<String, String> extractMapFromJson(ArrayNode jsonArr, String keyName, String valueName) {
        Map<String, String> result = new HashMap<String, String>();
        for (JsonNode elem : jsonArr) {
            // A later element with an existing key overwrites the earlier value. An element
            // missing either field makes get return null, and this line then throws
            // NullPointerException.
            result.put(elem.get(keyName).textValue(), elem.get(valueName).textValue());
        }
        return result;
    }

    public static HttpHeaders createNoCacheHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setCacheControl("no-cache");
        return headers;
    }

    public static HttpHeaders createNoStoreHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setCacheControl("no-store");
        return headers;
    }

    public static String buildUserAgentString(CustomerConfigClientProperties properties) {
        // For example, version 2.1 with service billing at 3.0 yields Customer Config Client/2.1
        // (billing; 3.0).
        return String.format("%s/%s (%s; %s)",
                CLIENT_NAME,
                properties.getClientVersion(),
                properties.getUserAgentService(),
                properties.getUserAgentServiceVersion());
    }

}
