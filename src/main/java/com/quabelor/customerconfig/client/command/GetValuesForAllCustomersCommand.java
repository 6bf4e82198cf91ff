/*
 * Fetches the value of one configuration key for every customer as a map, with a fail-safe and a
 * fail-fast entry point. The constructor fixes the key and the log context. callRaw sends a GET to
 * effective-customer-configs?key= plus the encoded key through the factory's slow RestTemplate,
 * turns the JSON array into a map with RequestHelper.extractMapFromJson, and logs success.
 * callFailSafe maps any runtime failure to an empty map; callFailFast wraps it in
 * OtherCustomerConfigException.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.http.ResponseEntity;
import shaded.org.springframework.web.client.RestTemplate;

public class GetValuesForAllCustomersCommand {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetValuesForAllCustomersCommand.class);

  private static final String ENDPOINT_PATTERN = "effective-customer-configs?key=%s";
  /**
   * Field names handed to RequestHelper.extractMapFromJson together with the response array.
   */
  private static final String PARAM_CUSTOMER_ID = "customerId";
  private static final String PARAM_VALUE = "value";

  private final String key;
  private final CustomerConfigClientRestTemplateFactory factory;
  private final LogMessageBuilder logMessageBuilder;


  public GetValuesForAllCustomersCommand(String key, CustomerConfigClientRestTemplateFactory factory) {
    this.key = key;
    this.factory = factory;
    this.logMessageBuilder = LogMessageBuilder.builder()
      .withAction(LogMessageBuilder.Action.GET)
      .withQuotedKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
      .withKeyValue("key", key);
  }

  /**
   * The key goes into the query string but is encoded with the same encodePathVar the other
   * commands use for path segments; for example, key k gives effective-customer-configs?key=
   * followed by encodePathVar("k").
   */
  static final String endpoint(String key) {
    return String.format(ENDPOINT_PATTERN, UrlUtils.encodePathVar(key));
  }

  private Map<String, String> callRaw() {
    // Uses getSlowRestTemplate, not the getRestTemplate that GetEffectiveCustomerConfigsCommand
    // uses.
    RestTemplate rs = factory.getSlowRestTemplate();
    ResponseEntity<ArrayNode> response = rs.getForEntity(endpoint(key), ArrayNode.class);
    Map<String, String> result = RequestHelper.extractMapFromJson(response.getBody(), PARAM_CUSTOMER_ID, PARAM_VALUE);
    // Success is logged only after extraction, so a body that cannot be turned into a map is
    // logged as a failure.
    handleSuccess(logMessageBuilder, LOGGER);
    return result;
  }

  public Map<String, String> callFailSafe() {
    try {
      return callRaw();
    } catch (RuntimeException e) {
      handleException(logMessageBuilder, e, LOGGER);
      return new HashMap<>(0);
    }
  }

  public Map<String, String> callFailFast() throws OtherCustomerConfigException {
    try {
      return callRaw();
    } catch (RuntimeException e) {
      handleException(logMessageBuilder, e, LOGGER);
      // No 404 distinction is made here; every runtime failure becomes
      // OtherCustomerConfigException.
      throw new OtherCustomerConfigException(e);
    }
  }
}
