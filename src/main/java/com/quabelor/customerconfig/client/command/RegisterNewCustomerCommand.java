/*
 * Registers a new customer environment by posting an XmInventory to the inventory endpoint through
 * the slow RestTemplate. The XmInventory is built from the customer id, region, environment type,
 * customer name and environment name. callRaw does the post and logs success, and both entry
 * points wrap it. callFailSafe treats a 409 Conflict as success, so registering an existing
 * customer still returns true, and returns false for every other failure. callFailFast instead
 * raises AlreadyExistsCustomerConfigException on 409 and OtherCustomerConfigException otherwise.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;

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

public class RegisterNewCustomerCommand {

  private static final Logger LOGGER = LoggerFactory.getLogger(RegisterNewCustomerCommand.class);
  private static final String ENDPOINT_PATTERN = "inventory";

  private final String customerId;
  private final String region;
  private final String envType;
  private final String customerName;
  private final String envName;
  private final CustomerConfigClientRestTemplateFactory factory;
  private final LogMessageBuilder logMessageBuilder;


  public RegisterNewCustomerCommand(String customerId, String region, String envType,
    String customerName, String envName,
    CustomerConfigClientRestTemplateFactory factory) {
    this.customerId = customerId;
    this.region = region;
    this.envType = envType;
    this.customerName = customerName;
    this.envName = envName;
    this.factory = factory;
    // All five registration values go into the log context, so each log entry for this command
    // carries them.
    this.logMessageBuilder = LogMessageBuilder.builder()
      .withAction(LogMessageBuilder.Action.POST)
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
    // Arguments are passed by position, so their order must match XmInventory's constructor.
    XmInventory xmInventory = new XmInventory(customerId, region, envType, customerName, envName);
    RestTemplate rs = factory.getSlowRestTemplate();
    // With a null response type the returned entity carries no body; only the status and headers
    // are passed on to handleSuccess.
    ResponseEntity<?> response = rs.postForEntity(endpoint(), xmInventory, null);
    handleSuccess(logMessageBuilder, response, LOGGER);
  }

  public boolean callFailSafe() {
    try {
      callRaw();
      return true;
    } catch (HttpClientErrorException e) {
      HttpStatus status = e.getStatusCode();
      // An existing customer counts as registered here, and the conflict is logged as a success
      // with its status.
      if (status == HttpStatus.CONFLICT) {
        handleSuccess(logMessageBuilder, status, LOGGER);
        return true;
      } else {
        handleException(logMessageBuilder, e, LOGGER);
      }
    } catch (RuntimeException e) {
      handleException(logMessageBuilder, e, LOGGER);
    }
    // Reached for every failure except 409: other client errors and all remaining runtime
    // exceptions.
    return false;
  }

  public void callFailFast() throws AlreadyExistsCustomerConfigException, OtherCustomerConfigException {
    try {
      callRaw();
    } catch (HttpClientErrorException e) {
      // Unlike callFailSafe, this path logs a 409 as a failure before raising
      // AlreadyExistsCustomerConfigException.
      handleException(logMessageBuilder, e, LOGGER);
      HttpStatus status = e.getStatusCode();
      if (status == HttpStatus.CONFLICT) {
        throw new AlreadyExistsCustomerConfigException(e);
      } else {
        throw new OtherCustomerConfigException(e);
      }
    } catch (RuntimeException e) {
      handleException(logMessageBuilder, e, LOGGER);
      throw new OtherCustomerConfigException(e);
    }
  }
}
