/*
 * Registers a hostname for a customer by POSTing an XmHostname built from the customer id,
 * hostname and target hostname to the hostname endpoint on the slow RestTemplate. The log message
 * builder is prepared once in the constructor and used for every outcome. callFailSafe reports the
 * outcome as true or false. callFailFast turns a 409 conflict into
 * AlreadyExistsCustomerConfigException and any other failure into OtherCustomerConfigException,
 * logging first.
 */
package com.quabelor.customerconfig.client.command;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.exceptions.AlreadyExistsCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.http.HttpStatus;
import shaded.org.springframework.http.ResponseEntity;
import shaded.org.springframework.web.client.HttpClientErrorException;
import shaded.org.springframework.web.client.RestTemplate;

public class CreateHostnameCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(CreateHostnameCommand.class);
    private static final String ENDPOINT_PATTERN = "hostname";

    private final String customerId;
    private final String hostname;
    private final String targetHostname;
    private final CustomerConfigClientRestTemplateFactory factory;
    /**
     * Built once and shared by the success and failure paths, so each log line from this command
     * carries the same org, hostname and target hostname fields.
     */
    private final LogMessageBuilder logMessageBuilder;

    public CreateHostnameCommand(
            String customerId,
            String hostname,
            String targetHostname,
            CustomerConfigClientRestTemplateFactory factory
    ) {
        this.customerId = customerId;
        this.hostname = hostname;
        this.targetHostname = targetHostname;
        this.factory = factory;
        logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.POST)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withOrg(customerId)
                .withKeyValue("hostname", hostname)
                .withKeyValue("targetHostname", targetHostname);
    }

    static final String endpoint() {
        return ENDPOINT_PATTERN;
    }

    private void callRaw() {
        XmHostname xmHostname = new XmHostname(customerId, hostname, targetHostname, null);
        RestTemplate restTemplate = factory.getSlowRestTemplate();
        // Only the response status is used, for the log; nothing from the response reaches the
        // caller.
        ResponseEntity<?> responseEntity = restTemplate.postForEntity(endpoint(), xmHostname, null);
        CommandResultHandler.handleSuccess(logMessageBuilder, responseEntity, LOGGER);
    }

    /**
     * Returns true only when the POST completes without a runtime exception; a failure is logged
     * (HTTP status errors at warn, others at error with the stack trace) and yields false.
     */
    public Boolean callFailSafe() {
        try {
            callRaw();
            return true;
        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
        }
        return false;
    }

    public void callFailFast() throws AlreadyExistsCustomerConfigException, OtherCustomerConfigException {
        try {
            callRaw();
        } catch (HttpClientErrorException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            HttpStatus status = e.getStatusCode();
            if (status == HttpStatus.CONFLICT) {
                throw new AlreadyExistsCustomerConfigException(e);
            } else {
                throw new OtherCustomerConfigException(e);
            }
        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            throw new OtherCustomerConfigException(e);
        }
    }
}
