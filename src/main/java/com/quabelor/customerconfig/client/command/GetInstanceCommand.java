/*
 * Looks up a single instance by id, returning Optional.empty() when the service answers 404 and
 * throwing OtherCustomerConfigException for every other failure. call fills instances/%s with the
 * encoded id and sends a GET with no-store headers through the factory's RestTemplate. It logs
 * each outcome through CommandResultHandler before returning or throwing.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.domain.Instance;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import java.util.Optional;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.http.HttpEntity;
import shaded.org.springframework.http.HttpHeaders;
import shaded.org.springframework.http.HttpMethod;
import shaded.org.springframework.http.HttpStatus;
import shaded.org.springframework.http.ResponseEntity;
import shaded.org.springframework.web.client.HttpStatusCodeException;
import shaded.org.springframework.web.client.RestTemplate;

public class GetInstanceCommand implements Callable<Optional<Instance>> {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetInstanceCommand.class);

  /**
   * The raw pattern, not the path with the id, is stored under ccRequestPattern in the log
   * context.
   */
  private static final String ENDPOINT_PATTERN = "instances/%s";

  private final CustomerConfigClientRestTemplateFactory factory;
  private final String instanceId;

  public GetInstanceCommand(String instanceId, CustomerConfigClientRestTemplateFactory factory) {
    this.factory = factory;
    this.instanceId = instanceId;
  }

  /**
   * Example: id i-7 gives instances/ followed by UrlUtils.encodePathVar("i-7").
   */
  static String endpoint(String instanceId) {
    return String.format(ENDPOINT_PATTERN, UrlUtils.encodePathVar(instanceId));
  }

  @Override
  public Optional<Instance> call() throws OtherCustomerConfigException {
    LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
      .withAction(LogMessageBuilder.Action.GET)
      .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN);
    HttpHeaders headers = RequestHelper.createNoStoreHeaders();
    RestTemplate rs = factory.getRestTemplate();
    try {
      ResponseEntity<Instance> response = rs.exchange(endpoint(instanceId), HttpMethod.GET, new HttpEntity(null, headers), Instance.class);
      handleSuccess(logMessageBuilder, response, LOGGER);
      // A null body makes Optional.of throw NullPointerException, which the last handler wraps in
      // OtherCustomerConfigException even though success was already logged.
      return Optional.of(response.getBody());
    } catch (HttpStatusCodeException e) {
      handleException(logMessageBuilder, e, LOGGER);
      // Comparing with == works because HttpStatus is an enum.
      if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
        return Optional.empty();
      }
      throw new OtherCustomerConfigException(e);
    } catch (RuntimeException e) {
      handleException(logMessageBuilder, e, LOGGER);
      throw new OtherCustomerConfigException(e);
    }
  }
}
