/*
 * Deletes a customer by sending an HTTP DELETE to inventory/{customerId} on the regular
 * RestTemplate. The log message builder is set up once in the constructor with the DELETE action,
 * request pattern and org, and is shared by all outcomes. callFailSafe reports the result as a
 * Boolean. callFailFast maps a 404 to NotFoundCustomerConfigException and any other runtime
 * failure to OtherCustomerConfigException, logging before it throws.
 */
package com.quabelor.customerconfig.client.command;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.exceptions.NotFoundCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.http.HttpStatus;
import shaded.org.springframework.web.client.HttpStatusCodeException;
import shaded.org.springframework.web.client.RestTemplate;

public class DeleteCustomerCommand {
    private static final String ENDPOINT_PATTERN = "inventory/%s";
    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteCustomerCommand.class);

    private final String customerId;
    private final CustomerConfigClientRestTemplateFactory factory;
    private final LogMessageBuilder logMessageBuilder;

    public DeleteCustomerCommand(String customerId, CustomerConfigClientRestTemplateFactory factory) {
        this.customerId = customerId;
        this.factory = factory;
        logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.DELETE)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withOrg(customerId);
    }

    /**
     * Example: customer id c1 gives inventory/ followed by c1 as returned by
     * UrlUtils.encodePathVar.
     */
    static final String endpoint(String customerId) {
        return String.format(ENDPOINT_PATTERN, UrlUtils.encodePathVar(customerId));
    }

    private void callRaw() {
        RestTemplate restTemplate = factory.getRestTemplate();
        restTemplate.delete(endpoint(customerId));
        // Reached only when delete returns without throwing; the status is logged as the fixed
        // text 2XX because delete returns no response entity.
        CommandResultHandler.handleSuccess(logMessageBuilder, LOGGER);
    }

    public Boolean callFailSafe() {
        try {
            callRaw();
            return true;
        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
        }
        return false;
    }

    public void callFailFast() throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        try {
            callRaw();
        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            // A 404 is told apart from other failures; exceptions with no HTTP status, such as I/O
            // errors, fall through to OtherCustomerConfigException.
            if (e instanceof HttpStatusCodeException && ((HttpStatusCodeException) e).getStatusCode() == HttpStatus.NOT_FOUND) {
                throw new NotFoundCustomerConfigException(e);
            } else {
                throw new OtherCustomerConfigException(e);
            }
        }
    }
}
