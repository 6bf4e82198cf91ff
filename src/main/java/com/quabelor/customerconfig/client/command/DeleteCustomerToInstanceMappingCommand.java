/*
 * Removes a customer's instance mapping by sending an HTTP DELETE to
 * customer/{customerId}/instance on the regular RestTemplate, with a log message builder prepared
 * once in the constructor. callFailSafe logs any failure and returns false. callFailFast wraps
 * every runtime failure in OtherCustomerConfigException.
 */
package com.quabelor.customerconfig.client.command;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.web.client.RestTemplate;

public class DeleteCustomerToInstanceMappingCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteCustomerToInstanceMappingCommand.class);
    private static final String ENDPOINT_PATTERN = "customer/%s/instance";

    private final String customerId;
    private final CustomerConfigClientRestTemplateFactory factory;
    private final LogMessageBuilder logMessageBuilder;

    public DeleteCustomerToInstanceMappingCommand(String customerId, CustomerConfigClientRestTemplateFactory factory) {
        this.customerId = customerId;
        this.factory = factory;
        logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.DELETE)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withOrg(customerId);
    }

    static final String endpoint(String customerId) {
        return String.format(ENDPOINT_PATTERN, UrlUtils.encodePathVar(customerId));
    }

    private void callRaw() {
        RestTemplate restTemplate = factory.getRestTemplate();
        restTemplate.delete(endpoint(customerId));
        // Reached only when delete returns normally; the status is logged as the fixed text 2XX
        // since delete returns nothing.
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

    public void callFailFast() throws OtherCustomerConfigException {
        try {
            callRaw();
        } catch (RuntimeException e) {
            // No status check and no log call happen here, so a 404 surfaces as
            // OtherCustomerConfigException like any other failure, and the cause travels only
            // inside the thrown exception.
            throw new OtherCustomerConfigException(e);
        }
    }
}
