/*
 * Fetches the time stamp of the last change to customer summaries from the customer/timestamp
 * endpoint and returns it as a long, or -1 when the request or its parsing fails. call builds a
 * log context and sends a GET with headers from RequestHelper.createNoStoreHeaders through the
 * factory's RestTemplate. It then reads the lastUpdate entry of the JSON object body and reports
 * the outcome through CommandResultHandler.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.core.ParameterizedTypeReference;
import shaded.org.springframework.http.HttpEntity;
import shaded.org.springframework.http.HttpHeaders;
import shaded.org.springframework.http.HttpMethod;
import shaded.org.springframework.http.ResponseEntity;
import shaded.org.springframework.web.client.RestTemplate;

public class GetCustomerSummariesLastUpdatedCommand implements Callable<Long> {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetCustomerSummariesLastUpdatedCommand.class);
  /**
   * Key looked up in the response object; a body without it ends in -1.
   */
  public static final String LAST_UPDATE_KEY = "lastUpdate";
  private static final String ENDPOINT_PATTERN = "customer/timestamp";

  private final CustomerConfigClientRestTemplateFactory factory;

  public GetCustomerSummariesLastUpdatedCommand(CustomerConfigClientRestTemplateFactory factory) {
    this.factory = factory;
  }

  static final String endpoint() {
    return ENDPOINT_PATTERN;
  }

  @Override
  public Long call() {
    LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
      .withAction(LogMessageBuilder.Action.GET)
      .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN);
    HttpHeaders headers = RequestHelper.createNoStoreHeaders();
    RestTemplate rs = factory.getRestTemplate();
    try {
      // Reading values as Number accepts whatever numeric type the JSON mapper picks, and
      // longValue() below turns it into a long.
      ResponseEntity<Map<String, Number>> response = rs.exchange(endpoint(), HttpMethod.GET, new HttpEntity(null, headers),
        new ParameterizedTypeReference<Map<String, Number>>() {});
      // A null body or a missing lastUpdate key throws NullPointerException here, before
      // handleSuccess runs, so such a response is logged as a failure and returns -1.
      long result = response.getBody().get(LAST_UPDATE_KEY).longValue();
      handleSuccess(logMessageBuilder, response, LOGGER);
      return result;
    } catch (RuntimeException e) {
      handleException(logMessageBuilder, e, LOGGER);
      // -1 is the only failure signal, so callers learn only that no time stamp was read, not
      // which error occurred.
      return -1L;
    }
  }
}
