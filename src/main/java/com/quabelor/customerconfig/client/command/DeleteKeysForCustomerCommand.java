/*
 * Removes a set of config keys from a customer by sending an HTTP DELETE with a JSON body to
 * effective-customer-configs/{customerId} on the slow RestTemplate. createJsonArray turns the keys
 * into an array of objects with a key field. The log message builder is prepared once with the org
 * and the key count. callFailSafe returns true or false. callFailFast logs, then maps a 404 to
 * NotFoundCustomerConfigException and other runtime failures to OtherCustomerConfigException.
 */
package com.quabelor.customerconfig.client.command;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.exceptions.NotFoundCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.http.HttpEntity;
import shaded.org.springframework.http.HttpMethod;
import shaded.org.springframework.http.HttpStatus;
import shaded.org.springframework.web.client.HttpStatusCodeException;
import shaded.org.springframework.web.client.RestTemplate;

public class DeleteKeysForCustomerCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteKeysForCustomerCommand.class);

    private static final String PARAM_KEY = "key";
    private static final String ENDPOINT_PATTERN = "effective-customer-configs/%s";

    private final String customerId;
    private final Collection<String> keys;
    private final CustomerConfigClientRestTemplateFactory factory;
    private final LogMessageBuilder logMessageBuilder;

    public DeleteKeysForCustomerCommand(String customerId, Collection<String> keys, CustomerConfigClientRestTemplateFactory factory) {
        this.customerId = customerId;
        this.keys = keys;
        this.factory = factory;
        // keys.size() is read here, so a null keys collection fails at construction; the log
        // records only the count, never the key names.
        this.logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.DELETE)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withOrg(customerId)
                .withKeyValue("numKeys", keys.size());
    }

    static final String endpoint(String customerId) {
        return String.format(ENDPOINT_PATTERN, UrlUtils.encodePathVar(customerId));
    }

    private void callRaw() {
        RestTemplate restTemplate = factory.getSlowRestTemplate();
        // exchange is used instead of delete because the keys travel in the request body, which
        // RestTemplate.delete has no parameter for; Void.class means no response body is read.
        restTemplate.exchange(endpoint(customerId), HttpMethod.DELETE, new HttpEntity(createJsonArray(keys)), Void.class);
        CommandResultHandler.handleSuccess(logMessageBuilder, LOGGER);
    }

    public boolean callFailSafe() {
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
            // All statuses other than 404, and exceptions without an HTTP status, end up as
            // OtherCustomerConfigException.
            if (e instanceof HttpStatusCodeException && ((HttpStatusCodeException) e).getStatusCode() == HttpStatus.NOT_FOUND) {
                throw new NotFoundCustomerConfigException(e);
            } else {
                throw new OtherCustomerConfigException(e);
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    static ArrayNode createJsonArray(Collection<String> keys) {
        ArrayNode node = new ArrayNode(JsonNodeFactory.instance);
        keys.stream().map(key -> new ObjectNode(JsonNodeFactory.instance).put(PARAM_KEY, key)).forEach(node::add);
        return node;
    }
}
