package com.quabelor.customerconfig.client.command;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.domain.XmConfig;
import com.quabelor.customerconfig.client.exceptions.NotFoundCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import shaded.org.springframework.http.ResponseEntity;
import shaded.org.springframework.web.client.RestTemplate;

/**
 * <p>
 * The {@code SetEffectiveCustomerConfigsCommand} class provides the method for creating
 * or updating one or more configuration values for the customer.
 * </p>
 * <p>
 * <strong>This class is not thread-safe.</strong>
 * </p>
 */
public class SetEffectiveCustomerConfigsCommand extends AbstractEffectiveCustomerConfigsCommand {

    private final List<XmConfig> configs;
    private final LogMessageBuilder logMessageBuilder;

    /**
     * Both public constructors lead here. The configs keep their source order, and the list form
     * sends duplicate keys as they are.
     */
    private SetEffectiveCustomerConfigsCommand(String customerId, CustomerConfigClientRestTemplateFactory factory,
                                               List<XmConfig> configs) {
        super(customerId, factory);
        this.configs = configs;
        // The "%s" is logged as written, not filled in. keySize is the number of configs being
        // posted.
        this.logMessageBuilder = LogMessageBuilder.builder()
                .withAction(LogMessageBuilder.Action.POST)
                .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
                .withOrg(customerId)
                .withKeyValue("keySize", configs.size());
    }

    public SetEffectiveCustomerConfigsCommand(String customerId, List<Map.Entry<String, String>> keyValuePairs, CustomerConfigClientRestTemplateFactory factory) {
        this(customerId, factory,
                keyValuePairs.stream()
                        .map(kv -> new XmConfig(kv.getKey(), kv.getValue()))
                        .collect(Collectors.toList()));
    }

    public SetEffectiveCustomerConfigsCommand(String customerId, Map<String, String> configs, CustomerConfigClientRestTemplateFactory factory) {
        this(customerId, factory,
                configs.entrySet().stream()
                        .map(config -> new XmConfig(config.getKey(), config.getValue()))
                        .collect(Collectors.toList()));
    }

    /**
     * This is the main code for the business command. This method can either be called directly (on the calling thread),
     * or it can be called on a background thread.
     *
     * @return map of configuration names and values
     * @throws RestClientException on request execution failure
     */
    private Map<String, String> callRaw() {
        final RestTemplate rs = factory.getRestTemplate();
        // The whole list goes out in a single request. The response array is parsed into the
        // returned map.
        final ResponseEntity<ArrayNode> result = rs.postForEntity(endpoint(customerId), configs, ArrayNode.class);
        return parseSuccessResponseBody(result, logMessageBuilder);
    }

    /**
     * <p>
     * The {@code callFailSafe} method can be used to perform configuration creation or update operation synchronously,
     * on the calling thread, without throwing an exception on any problems.
     * </p>
     *
     * @return <code>true</code> if the operation was successful, <code>false</code> otherwise.
     * The error will be logged using the SLF4j interface.
     */
    public Boolean callFailSafe() {
        try {
            // The parsed map is discarded. True only means that neither the post nor the parsing
            // raised a runtime exception.
            callRaw();
            return true;
        } catch (RuntimeException e) {
            CommandResultHandler.handleException(logMessageBuilder, e, logger);
            return false;
        }
    }

    /**
     * <p>
     * The <code>callFailFast</code> method can be used to perform configuration creation or update operation synchronously,
     * on the calling thread, to create and return a map of configuration key-value pairs and
     * throw an exception if there are any problems.
     * </p>
     *
     * @return map of configuration names and values
     * @throws NotFoundCustomerConfigException if there was a problem creating or updating the configurations
     *                                         because customer was not found.
     * @throws OtherCustomerConfigException    if there was another problem
     */
    public Map<String, String> callFailFast() throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        try {
            return callRaw();
        } catch (RuntimeException e) {
            throwCustomerConfigException(e, logMessageBuilder);
            // Reached only if the helper returns without throwing. The original runtime exception
            // then propagates unchanged.
            throw e;
        }
    }
}
