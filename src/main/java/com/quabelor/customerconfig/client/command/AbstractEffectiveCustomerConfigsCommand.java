/*
 * Gives commands against one customer's effective-customer-configs endpoint a shared customer id,
 * RestTemplate factory and encoded endpoint path. It also provides two final steps for the end of
 * a request. On success, the JSON array body becomes a key/value map and a debug line is logged.
 * On failure, the exception is logged through CommandResultHandler and rethrown as one of the
 * client's checked exceptions.
 */
package com.quabelor.customerconfig.client.command;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.exceptions.NotFoundCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.http.HttpStatus;
import shaded.org.springframework.http.ResponseEntity;
import shaded.org.springframework.web.client.HttpStatusCodeException;

public abstract class AbstractEffectiveCustomerConfigsCommand {
    protected static final String ENDPOINT_PATTERN = "effective-customer-configs/%s";

    /**
     * Uses getClass(), so log lines carry the concrete subclass name rather than this abstract
     * class.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected final String customerId;
    protected final CustomerConfigClientRestTemplateFactory factory;

    public AbstractEffectiveCustomerConfigsCommand(String customerId, CustomerConfigClientRestTemplateFactory factory) {
        this.customerId = customerId;
        this.factory = factory;
    }

    /**
     * Example: customer id c1 gives effective-customer-configs/ followed by c1 as returned by
     * UrlUtils.encodePathVar.
     */
    public static String endpoint(String customerId) {
        return String.format(ENDPOINT_PATTERN, UrlUtils.encodePathVar(customerId));
    }

    protected final Map<String, String> parseSuccessResponseBody(ResponseEntity<ArrayNode> response, LogMessageBuilder logMessageBuilder) {
        // The map is extracted before anything is logged, so a body that fails to parse throws
        // before the success line is written.
        Map<String, String> result = RequestHelper.extractMapFromJson(response.getBody(), "key", "value");
        CommandResultHandler.handleSuccess(logMessageBuilder, response, logger);
        return result;
    }

    /**
     * Logs the failure and rethrows it as a not-found exception for HTTP 404, otherwise as a generic one.
     */
    protected final void throwCustomerConfigException(RuntimeException throwable, LogMessageBuilder logMessageBuilder) throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        CommandResultHandler.handleException(logMessageBuilder, throwable, logger);
        // Logging has already happened because both branches end in a throw; statuses other than
        // 404, and exceptions with no HTTP status, become OtherCustomerConfigException.
        if (throwable instanceof HttpStatusCodeException && ((HttpStatusCodeException) throwable).getStatusCode() == HttpStatus.NOT_FOUND) {
            throw new NotFoundCustomerConfigException(throwable);
        } else {
            throw new OtherCustomerConfigException(throwable);
        }
    }
}
