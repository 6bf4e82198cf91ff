package com.quabelor.customerconfig.client.constants;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * How a linked entity is wanted in a listing. EXPANDED asks for the customers that have one, with
 * the entity given in full.
 */
public enum Presence {

    EXPANDED;

    /**
     * Gives "?name=VALUE&..." for the entries with a value, or "" when none has one. A null value
     * says nothing about its name.
     */
    public static String getQueryStringFromPresenceMap(Map<String, Presence> presenceMap) {
        String query = presenceMap.entrySet().stream()
                .filter(entry -> entry.getValue() != null)
                .map(entry -> entry.getKey() + "=" + entry.getValue().name())
                .collect(Collectors.joining("&"));
        return query.isEmpty() ? "" : "?" + query;
    }
}
