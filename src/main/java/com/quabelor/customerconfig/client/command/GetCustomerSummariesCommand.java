/*
 * Lists customer summaries from the customers endpoint, filtered by two Presence values sent under
 * the query names instance and dbrepgroup, and runs as a Callable. Each call builds its own log
 * message, sends a GET on the regular RestTemplate with optional no-cache headers, and turns the
 * returned array into a list. Runtime failures inside the request block are logged and produce an
 * empty list instead of an exception.
 */
package com.quabelor.customerconfig.client.command;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.constants.Presence;
import com.quabelor.customerconfig.client.domain.customer.CustomerSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.http.HttpEntity;
import shaded.org.springframework.http.HttpHeaders;
import shaded.org.springframework.http.HttpMethod;
import shaded.org.springframework.http.ResponseEntity;
import shaded.org.springframework.web.client.RestTemplate;

public class GetCustomerSummariesCommand implements Callable<List<CustomerSummary>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetCustomerSummariesCommand.class);

    private static final String ENDPOINT_PATTERN = "customers";

    private final Presence instancePresence;
    private final Presence dbRepGroupPresence;
    private final boolean useCache;
    private final CustomerConfigClientRestTemplateFactory factory;

    public GetCustomerSummariesCommand(Presence instancePresence,
                                       Presence dbRepGroupPresence,
                                       boolean useCache,
                                       CustomerConfigClientRestTemplateFactory factory) {
        this.instancePresence = instancePresence;
        this.dbRepGroupPresence = dbRepGroupPresence;
        this.useCache = useCache;
        this.factory = factory;
    }

    static final String endpoint(Presence instancePresence, Presence dbRepGroupPresence) {
        String queryString = buildQueryString(instancePresence, dbRepGroupPresence);
        // The query string is appended directly after customers with no separator added here, so
        // the value from Presence.getQueryStringFromPresenceMap is the whole suffix.
        return ENDPOINT_PATTERN + queryString;
    }

    private static final String buildQueryString(Presence instancePresence, Presence dbRepGroupPresence) {
        // Both entries are put in unconditionally, null values included; how each Presence is
        // rendered is left to Presence.getQueryStringFromPresenceMap.
        Map<String, Presence> presenceMap = new HashMap<>();
        presenceMap.put("instance", instancePresence);
        presenceMap.put("dbrepgroup", dbRepGroupPresence);
        return Presence.getQueryStringFromPresenceMap(presenceMap);
    }

    public List<CustomerSummary> call() {
        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.GET)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withQuotedKeyValue("ccQueryString", buildQueryString(instancePresence, dbRepGroupPresence));
        HttpHeaders headers = !useCache ? RequestHelper.createNoCacheHeaders() : null;
        // Fetched outside the try, so an exception from the factory reaches the caller instead of
        // becoming an empty list.
        RestTemplate restTemplate = factory.getRestTemplate();
        try {
            ResponseEntity<CustomerSummary[]> response = restTemplate.exchange(
                    endpoint(instancePresence, dbRepGroupPresence),
                    HttpMethod.GET,
                    new HttpEntity(null, headers),
                    CustomerSummary[].class
            );
            CommandResultHandler.handleSuccess(logMessageBuilder, response, LOGGER);
            // A null body makes Arrays.stream throw NullPointerException after the success line is
            // logged; that is caught below and also yields an empty list.
            return Arrays.stream(response.getBody()).collect(Collectors.toList());
        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
        }
        // A failed request and a genuinely empty result both return an empty list, so callers
        // cannot tell them apart.
        return new ArrayList<>();
    }
}
