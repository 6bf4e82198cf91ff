/*
 * Looks up one db rep group by id and returns it wrapped in an Optional. call sends a GET to
 * dbrepgroups/ plus the encoded id, with no-store headers from RequestHelper, and logs each
 * outcome through CommandResultHandler. A 404 response maps to Optional.empty() and every other
 * failure is wrapped in OtherCustomerConfigException, so callers see absence and errors as
 * distinct outcomes.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.domain.dbrepgroup.DbRepGroup;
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

public class GetDbRepGroupCommand implements Callable<Optional<DbRepGroup>> {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetDbRepGroupCommand.class);

  /**
   * Only this raw pattern, not the filled path, goes into the log context, so the id itself does
   * not appear under ccRequestPattern.
   */
  private static final String ENDPOINT_PATTERN = "dbrepgroups/%s";

  private final CustomerConfigClientRestTemplateFactory factory;
  private final String dbRepGroupId;

  public GetDbRepGroupCommand(String dbRepGroupId, CustomerConfigClientRestTemplateFactory factory) {
    this.factory = factory;
    this.dbRepGroupId = dbRepGroupId;
  }

  /**
   * The id is passed through UrlUtils.encodePathVar before substitution; for example, id g1 yields
   * dbrepgroups/ followed by encodePathVar("g1").
   */
  static String endpoint(String dbRepGroupId) {
    return String.format(ENDPOINT_PATTERN, UrlUtils.encodePathVar(dbRepGroupId));
  }

  @Override
  public Optional<DbRepGroup> call() throws OtherCustomerConfigException {
    LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
      .withAction(LogMessageBuilder.Action.GET)
      .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN);
    HttpHeaders headers = RequestHelper.createNoStoreHeaders();
    RestTemplate rs = factory.getRestTemplate();
    try {
      ResponseEntity<DbRepGroup> response = rs.exchange(endpoint(dbRepGroupId), HttpMethod.GET, new HttpEntity(null, headers), DbRepGroup.class);
      handleSuccess(logMessageBuilder, response, LOGGER);
      // If the body is null, Optional.of throws NullPointerException, which the RuntimeException
      // handler below turns into OtherCustomerConfigException after success was already logged.
      return Optional.of(response.getBody());
    } catch (HttpStatusCodeException e) {
      handleException(logMessageBuilder, e, LOGGER);
      // Both 4xx and 5xx status exceptions arrive here; only 404 is treated as no such group.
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
