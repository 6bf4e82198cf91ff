/*
 * Reads the effective configuration of one customer as a string map, with a choice of failure
 * handling. The endpoint, customer id, factory, logger, response parsing and exception mapping
 * come from AbstractEffectiveCustomerConfigsCommand. This class adds the cache choice and a log
 * context built once in the constructor and reused by every call. callFailSafe turns any runtime
 * failure into an empty map, while callFailFast hands it to throwCustomerConfigException.
 */
package com.quabelor.customerconfig.client.command;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.exceptions.NotFoundCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import java.util.HashMap;
import java.util.Map;

import shaded.org.springframework.http.HttpEntity;
import shaded.org.springframework.http.HttpMethod;
import shaded.org.springframework.http.ResponseEntity;
import shaded.org.springframework.web.client.RestTemplate;

public class GetEffectiveCustomerConfigsCommand extends AbstractEffectiveCustomerConfigsCommand {

  private final boolean useCache;
  /**
   * Created once in the constructor, so all calls on one instance share the same log context.
   */
  final LogMessageBuilder logMessageBuilder;

  public GetEffectiveCustomerConfigsCommand(String customerId, boolean useCache, CustomerConfigClientRestTemplateFactory factory) {
    super(customerId, factory);
    this.useCache = useCache;
    this.logMessageBuilder = LogMessageBuilder.builder()
      .withAction(LogMessageBuilder.Action.GET)
      .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
      .withOrg(customerId)
      .withKeyValue("useCache", useCache);
  }

  private Map<String, String> callRaw() {
    RestTemplate rs = factory.getRestTemplate();
    // When useCache is false the request carries RequestHelper's no-cache headers; when true, null
    // headers are passed and no cache headers are added here.
    ResponseEntity<ArrayNode> response = rs.exchange(endpoint(customerId), HttpMethod.GET, new HttpEntity(null,
      !useCache ? RequestHelper.createNoCacheHeaders() : null), ArrayNode.class);
    return parseSuccessResponseBody(response, logMessageBuilder);
  }

  public Map<String, String> callFailSafe() {
    try {
      return callRaw();
    } catch (RuntimeException e) {
      CommandResultHandler.handleException(logMessageBuilder, e, logger);
      // A fresh empty map is returned for any runtime failure, so callers get no error detail.
      return new HashMap<>(0);
    }
  }

  public Map<String, String> callFailFast() throws NotFoundCustomerConfigException, OtherCustomerConfigException {
    try {
      return callRaw();
    } catch (RuntimeException e) {
      throwCustomerConfigException(e, logMessageBuilder);
      // Reached only if throwCustomerConfigException returns normally; it keeps the original
      // exception propagating and gives the catch block an ending the compiler accepts for a
      // non-void method.
      throw e;
    }
  }
}
