/*
 * Lists the customer hostname items served by the customer/hostnames endpoint. call fetches the
 * JSON array with a plain getForObject, without the no-store headers some other commands build. It
 * copies the array into a list and logs success, or logs the failure and returns an empty list.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.web.client.RestTemplate;

public class GetHostnamesCommand implements Callable<List<XmCustomerHostnameItem>> {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetHostnamesCommand.class);
  private static final String ENDPOINT_PATTERN = "customer/hostnames";

  private final CustomerConfigClientRestTemplateFactory factory;

  public GetHostnamesCommand(CustomerConfigClientRestTemplateFactory factory) {
    this.factory = factory;
  }

  static final String endpoint() {
    return ENDPOINT_PATTERN;
  }

  @Override
  public List<XmCustomerHostnameItem> call() {
    LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
      .withAction(LogMessageBuilder.Action.GET)
      .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN);
    RestTemplate rs = factory.getRestTemplate();
    try {
      // getForObject yields only the body, so the handleSuccess overload that takes no response is
      // used.
      XmCustomerHostnameItem[] result = rs.getForObject(endpoint(), XmCustomerHostnameItem[].class);
      handleSuccess(logMessageBuilder, LOGGER);
      // A null body makes Arrays.stream throw NullPointerException, which lands in the catch below
      // and gives an empty list.
      return Arrays.stream(result).collect(Collectors.toList());
    } catch (RuntimeException e) {
      handleException(logMessageBuilder, e, LOGGER);
      // A failure and an empty array both yield an empty list, so callers cannot tell them apart.
      return new ArrayList<>();
    }
  }
}
