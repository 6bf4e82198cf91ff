/*
 * Assigns a customer to an instance for an environment type by sending a PUT with no body to
 * customer/<customerId>/instance/<envType>/<instance>, with each segment encoded. The log context
 * is built once in the constructor and shared by both entry points. callRaw sends the request and
 * logs success. callFailSafe reports the outcome as true or false, while callFailFast throws
 * NotFoundCustomerConfigException for a 404 and OtherCustomerConfigException for everything else.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.exceptions.NotFoundCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.http.HttpStatus;
import shaded.org.springframework.web.client.HttpStatusCodeException;
import shaded.org.springframework.web.client.RestTemplate;

public class MapCustomerToInstanceCommand {

  private static final Logger LOGGER = LoggerFactory.getLogger(MapCustomerToInstanceCommand.class);
  /**
   * Placeholders are filled in the order customer id, environment type, instance, matching the
   * arguments of endpoint.
   */
  private static final String ENDPOINT_PATTERN = "customer/%s/instance/%s/%s";

  private final String customerId;
  private final String envType;
  private final String instance;
  private final CustomerConfigClientRestTemplateFactory factory;
  private final LogMessageBuilder logMessageBuilder;

  public MapCustomerToInstanceCommand(String customerId,
    String envType, String instance, CustomerConfigClientRestTemplateFactory factory) {
    this.customerId = customerId;
    this.envType = envType;
    this.instance = instance;
    this.factory = factory;
    this.logMessageBuilder = LogMessageBuilder.builder()
      .withAction(LogMessageBuilder.Action.PUT)
      .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
      .withOrg(customerId)
      .withKeyValue("envType", envType)
      .withKeyValue("instance", instance);
  }

  /**
   * Example: customer c1, env prod and instance i2 give customer/c1/instance/prod/i2 when
   * encodePathVar leaves those plain values unchanged.
   */
  static final String endpoint(String customerId, String envType, String instance) {
    return String.format(ENDPOINT_PATTERN, UrlUtils.encodePathVar(customerId),
      UrlUtils.encodePathVar(envType), UrlUtils.encodePathVar(instance));
  }

  private void callRaw() {
    RestTemplate rs = factory.getRestTemplate();
    // put returns nothing, so success is known only by the absence of an exception.
    rs.put(endpoint(customerId, envType, instance), null);
    handleSuccess(logMessageBuilder, LOGGER);
  }

  /**
   * Returns a boxed Boolean, but the code only ever yields true or false, never null.
   */
  public Boolean callFailSafe() {
    try {
      callRaw();
      return true;
    } catch (RuntimeException e) {
      handleException(logMessageBuilder, e, LOGGER);
      return false;
    }
  }

  public void callFailFast() throws NotFoundCustomerConfigException, OtherCustomerConfigException {
    try {
      callRaw();
    } catch (RuntimeException e) {
      handleException(logMessageBuilder, e, LOGGER);
      // The status is checked with instanceof inside one catch, so the failure is logged once
      // before either exception is chosen; any non-HTTP failure becomes
      // OtherCustomerConfigException.
      if (e instanceof HttpStatusCodeException && ((HttpStatusCodeException)e).getStatusCode() == HttpStatus.NOT_FOUND) {
        throw new NotFoundCustomerConfigException(e);
      } else {
        throw new OtherCustomerConfigException(e);
      }
    }
  }
}
