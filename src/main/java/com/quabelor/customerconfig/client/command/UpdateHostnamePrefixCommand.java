/*
 * Asks the customer-config service to give a hostname a new prefix, using an HTTP PUT with no
 * body, and reports the outcome as a Boolean instead of throwing. The constructor only stores its
 * inputs. call builds the log context, takes the slow template from the factory and sends both
 * values URL-encoded in the query string. Success and any RuntimeException are both passed to
 * CommandResultHandler for logging.
 */
package com.quabelor.customerconfig.client.command;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.web.client.RestTemplate;

/**
 * <p>
 * The {@link UpdateHostnamePrefixCommand} class performs a call to the customer-config
 * service to update hostname prefix
 * </p>
 * <p>
 * <strong>This class is not thread-safe.</strong>
 * </p>
 */
public class UpdateHostnamePrefixCommand implements Callable<Boolean> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateHostnamePrefixCommand.class);

    private static final String ENDPOINT_PATTERN = "hostname-prefix?hostname=%s&newHostnamePrefix=%s";

    private final String hostname;
    private final String hostnamePrefix;
    private final CustomerConfigClientRestTemplateFactory factory;

    public UpdateHostnamePrefixCommand(String hostname, String hostnamePrefix, CustomerConfigClientRestTemplateFactory factory) {
        this.hostname = hostname;
        this.hostnamePrefix = hostnamePrefix;
        this.factory = factory;
    }

    /**
     * URLEncoder applies form encoding, so a space becomes + and & becomes %26, which keeps each
     * value inside its own query parameter.
     */
    static final String endpoint(String hostname, String newHostnamePrefix) {
        return String.format(ENDPOINT_PATTERN,
                UrlUtils.encodePathVar(hostname),
                UrlUtils.encodePathVar(newHostnamePrefix)
        );
    }

    @Override
    public Boolean call() {
        LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.PUT)
                .withQuotedKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withKeyValue("hostname", hostname)
                .withKeyValue("hostnamePrefix", hostnamePrefix);

        RestTemplate rs = factory.getSlowRestTemplate();

        try {
            rs.put(endpoint(hostname, hostnamePrefix), null);
            CommandResultHandler.handleSuccess(logMessageBuilder, LOGGER);
            return true;
        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            // Only RuntimeException is caught here; an Error still propagates to the caller.
            return false;
        }
    }
}
