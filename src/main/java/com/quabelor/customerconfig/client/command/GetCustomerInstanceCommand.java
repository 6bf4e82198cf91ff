/*
 * Fetches the XmCustomerInstance for a customer, looked up either by customer id or by hostname,
 * optionally with no-cache headers. The constructor decides once which lookup applies and shapes
 * the log message to match. callRaw then picks the matching endpoint, sends a GET on the regular
 * RestTemplate and returns the response body. callFailSafe returns null on any runtime failure.
 * callFailFast maps a 404 to NotFoundCustomerConfigException and anything else to
 * OtherCustomerConfigException.
 */
package com.quabelor.customerconfig.client.command;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.exceptions.NotFoundCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.http.HttpEntity;
import shaded.org.springframework.http.HttpMethod;
import shaded.org.springframework.http.HttpStatus;
import shaded.org.springframework.http.ResponseEntity;
import shaded.org.springframework.util.StringUtils;
import shaded.org.springframework.web.client.HttpStatusCodeException;
import shaded.org.springframework.web.client.RestTemplate;

public class GetCustomerInstanceCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetCustomerInstanceCommand.class);

    private static final String ENDPOINT_PATTERN_CUSTOMER = "customer/customer-id/%s";
    private static final String ENDPOINT_PATTERN_HOSTNAME = "customer/hostname/%s";

    private final String hostname;
    private final String customerId;
    private final boolean useCache;
    private final CustomerConfigClientRestTemplateFactory factory;
    /**
     * True when customerId is neither null nor empty; then hostname is ignored for both the
     * endpoint and the log, so an id wins when both are given.
     */
    private final boolean isCustomerRequest;
    private final LogMessageBuilder logMessageBuilder;

    public GetCustomerInstanceCommand(String hostname, String customerId, CustomerConfigClientRestTemplateFactory factory) {
        // Defaults useCache to true, so no extra headers are sent.
        this(hostname, customerId, true, factory);
    }

    public GetCustomerInstanceCommand(String hostname, String customerId, boolean useCache, CustomerConfigClientRestTemplateFactory factory) {
        this.hostname = hostname;
        this.customerId = customerId;
        this.factory = factory;
        this.useCache = useCache;
        // Example: hostname shop1 with customerId "" gives false and the customer/hostname/%s
        // pattern filled with the encoded hostname; customerId c1 selects customer/customer-id/%s
        // whatever the hostname.
        this.isCustomerRequest = !StringUtils.isEmpty(customerId);
        logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.GET)
                .withKeyValue("ccRequestPattern", isCustomerRequest ? ENDPOINT_PATTERN_CUSTOMER : ENDPOINT_PATTERN_HOSTNAME);
        if (isCustomerRequest) {
            logMessageBuilder.withOrg(customerId);
        } else {
            logMessageBuilder.withKeyValue("hostname", hostname);
        }
    }

    static String endpointForCustomer(String customerId) {
        return String.format(ENDPOINT_PATTERN_CUSTOMER, UrlUtils.encodePathVar(customerId));
    }

    static String endpointForHostname(String hostname) {
        return String.format(ENDPOINT_PATTERN_HOSTNAME, UrlUtils.encodePathVar(hostname));
    }

    private XmCustomerInstance callRaw() {
        RestTemplate restTemplate = factory.getRestTemplate();
        ResponseEntity<XmCustomerInstance> response = restTemplate.exchange(
                isCustomerRequest ? endpointForCustomer(customerId) : endpointForHostname(hostname),
                HttpMethod.GET,
                new HttpEntity<>(null, !useCache ? RequestHelper.createNoCacheHeaders() : null),
                XmCustomerInstance.class
        );
        CommandResultHandler.handleSuccess(logMessageBuilder, response, LOGGER);
        return response.getBody();
    }

    public XmCustomerInstance callFailSafe() {
        try {
            return callRaw();
        } catch (RuntimeException e) {
            // Passing true logs HTTP status failures at error instead of the default warn;
            // non-HTTP failures are logged at error with the stack trace either way.
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER, true);
        }
        return null;
    }

    public XmCustomerInstance callFailFast() throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        try {
            return callRaw();
        } catch (RuntimeException e) {
            // This path uses the default, so HTTP status failures are logged at warn just before
            // the exception is rethrown.
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            if (e instanceof HttpStatusCodeException && ((HttpStatusCodeException) e).getStatusCode() == HttpStatus.NOT_FOUND) {
                throw new NotFoundCustomerConfigException(e);
            } else {
                throw new OtherCustomerConfigException(e);
            }
        }
    }
}
