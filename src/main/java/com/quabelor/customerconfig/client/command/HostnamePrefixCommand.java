/*
 * Checks whether a hostname prefix is free by sending a HEAD request to hostname-prefix/ plus the
 * encoded prefix through the slow RestTemplate. The answer is read from the outcome alone. A
 * successful response means the prefix is taken, 404 means it is available, any other 4xx means
 * the prefix is invalid, and every other runtime failure becomes SERVER_ERROR. Each outcome is
 * logged once through CommandResultHandler.
 */
package com.quabelor.customerconfig.client.command;

import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleException;
import static com.quabelor.customerconfig.client.command.CommandResultHandler.handleSuccess;

import com.quabelor.customerconfig.client.CustomerConfigClientRestTemplateFactory;
import com.quabelor.customerconfig.client.LogMessageBuilder;
import com.quabelor.customerconfig.client.domain.HostnamePrefixStatus;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.org.springframework.http.HttpStatus;
import shaded.org.springframework.web.client.HttpClientErrorException;
import shaded.org.springframework.web.client.RestTemplate;

public class HostnamePrefixCommand implements Callable<HostnamePrefixStatus> {

  private static final Logger LOGGER = LoggerFactory.getLogger(HostnamePrefixCommand.class);
  private static final String ENDPOINT_PATTERN = "hostname-prefix/%s";

  private final String hostnamePrefix;
  private final CustomerConfigClientRestTemplateFactory factory;

  public HostnamePrefixCommand(String hostnamePrefix, CustomerConfigClientRestTemplateFactory factory) {
    this.hostnamePrefix = hostnamePrefix;
    this.factory = factory;
  }

  static String endpoint(String hostnamePrefix) {
    return String.format(ENDPOINT_PATTERN, UrlUtils.encodePathVar(hostnamePrefix));
  }

  @Override
  public HostnamePrefixStatus call() {
    LogMessageBuilder logMessageBuilder = LogMessageBuilder.builder()
      .withAction(LogMessageBuilder.Action.HEAD)
      .withKeyValue("ccRequestPattern", ENDPOINT_PATTERN)
      .withKeyValue("hostnamePrefix", hostnamePrefix);
    RestTemplate rs = factory.getSlowRestTemplate();
    try {
      // Only whether this call throws matters; the returned headers are discarded.
      rs.headForHeaders(endpoint(hostnamePrefix));
      handleSuccess(logMessageBuilder, LOGGER);
      // A successful answer means the prefix already exists, so it is reported as not available.
      return HostnamePrefixStatus.NOT_AVAILABLE;
    } catch (HttpClientErrorException e) {
      HttpStatus status = e.getStatusCode();
      // 404 is the answer for a free prefix, so it is logged as a success with its status rather
      // than as an error.
      if (status == HttpStatus.NOT_FOUND) {
        handleSuccess(logMessageBuilder, status, LOGGER);
        return HostnamePrefixStatus.AVAILABLE;
      } else {
        handleException(logMessageBuilder, e, LOGGER);
        // Any other client error, for example 400, is reported as an invalid prefix.
        return HostnamePrefixStatus.INVALID_PREFIX;
      }
    } catch (RuntimeException e) {
      handleException(logMessageBuilder, e, LOGGER);
      return HostnamePrefixStatus.SERVER_ERROR;
    }
  }
}
