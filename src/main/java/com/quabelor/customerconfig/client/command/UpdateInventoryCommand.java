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
import shaded.org.springframework.web.client.HttpStatusCodeException;
import shaded.org.springframework.web.client.RestTemplate;

/**
 * <p>
 * The {@link UpdateInventoryCommand} class performs a call to the customer-config
 * service to insert or update a customer id in the quabeLor inventory datastore.
 * </p>
 * <p>
 * <strong>This class is not thread-safe.</strong>
 * </p>
 */
public class UpdateInventoryCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateInventoryCommand.class);

    private static final String ENDPOINT_PATTERN = "inventory";

    private final String customerId;
    private final String region;
    private final String envType;
    private final String customerName;
    private final String envName;
    private final CustomerConfigClientRestTemplateFactory factory;
    private final LogMessageBuilder logMessageBuilder;

    public UpdateInventoryCommand(String customerId, String region, String envType, String customerName, String envName, CustomerConfigClientRestTemplateFactory factory) {
        this.customerId = customerId;
        this.region = region;
        this.envType = envType;
        this.customerName = customerName;
        this.envName = envName;
        this.factory = factory;

        // Built once and shared by both call modes, so fail-safe and fail-fast calls log the same
        // fields.
        this.logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.PATCH)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withOrg(customerId)
                .withKeyValue("region", region)
                .withKeyValue("envType", envType)
                .withKeyValue("customerName", customerName)
                .withKeyValue("envName", envName);
    }

    static final String endpoint() {
        return ENDPOINT_PATTERN;
    }

    private void callRaw() {
        // The request body is assembled from the constructor values on every call.
        final XmInventory xmInventory = new XmInventory(customerId, region, envType, customerName, envName);

        final RestTemplate template = factory.getSlowRestTemplate();

        // Because of Void.class any response body is ignored, and only the status and headers
        // reach the success handler.
        final ResponseEntity<?> response = template.exchange(endpoint(), HttpMethod.PATCH, new HttpEntity<Object>(xmInventory), Void.class);

        // Runs only when exchange returned without throwing.
        CommandResultHandler.handleSuccess(logMessageBuilder, response, LOGGER);
    }

    /**
     * <p>The {@link #callFailSafe()} method can be used to perform customer inventory patch operation quietly,
     * on the calling thread, without throwing an exception on any problems.</p>
     *
     * @return <code>true</code> if the operation was successful, <code>false</code> otherwise.
     * The error will be logged using the SLF4j interface.
     */
    public boolean callFailSafe() {
        try {
            callRaw();
            return true;
        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            return false;
        }
    }

    /**
     * <p>The <code>callFailFast</code> method can be used to perform customer inventory patch operation on the calling thread
     * and throw an exception if there are any problems.</p>
     *
     * @throws NotFoundCustomerConfigException if the service responded with not found.
     * @throws OtherCustomerConfigException    if there was another problem
     */
    public void callFailFast() throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        try {
            callRaw();
        } catch (RuntimeException e) {
            // Logged before translation, so fail-fast callers leave the same log entry as
            // fail-safe ones.
            CommandResultHandler.handleException(logMessageBuilder, e, LOGGER);
            // Only an HTTP 404 maps to NotFoundCustomerConfigException. Other statuses and
            // non-HTTP failures, such as connection errors, become OtherCustomerConfigException.
            // Both keep the original exception as the cause.
            if ((e instanceof HttpStatusCodeException) && (((HttpStatusCodeException) e).getStatusCode() == HttpStatus.NOT_FOUND)) {
                throw new NotFoundCustomerConfigException(e);
            } else {
                throw new OtherCustomerConfigException(e);
            }
        }
    }
}
