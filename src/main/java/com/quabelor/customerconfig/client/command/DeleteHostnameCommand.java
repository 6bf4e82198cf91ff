/*
 * Deletes one hostname with an HTTP DELETE to hostname/{hostname} on the slow RestTemplate,
 * exposed as a Callable so it can be handed to an executor. The result is true on success and
 * false on any runtime failure from the request, which is logged rather than thrown.
 */
package com.quabelor.customerconfig.client.command;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.web.client.RestTemplate;

public class DeleteHostnameCommand implements Callable<Boolean> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteHostnameCommand.class);
    private static final String ENDPOINT_PATTERN = "hostname/%s";

    private final String hostname;
    private final CustomerConfigClientRestTemplateFactory factory;

    public DeleteHostnameCommand(String hostname, CustomerConfigClientRestTemplateFactory factory) {
        this.hostname = hostname;
        this.factory = factory;
    }

    static final String endpoint(String hostname) {
        return String.format(ENDPOINT_PATTERN, UrlUtils.encodePathVar(hostname));
    }

    public Boolean call() {
        // The log builder is created anew on each call rather than in the constructor, so repeated
        // calls each start from a fresh message.
        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.DELETE)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withKeyValue("hostname", hostname);
        // Fetched outside the try, so an exception from the factory reaches the caller instead of
        // turning into false.
        RestTemplate restTemplate = factory.getSlowRestTemplate();
        try {
            restTemplate.delete(endpoint(hostname));
            CommandResultHandler.handleSuccess(logMessageBuilder, LOGGER);
            return true;
        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
        }
        return false;
    }
}
