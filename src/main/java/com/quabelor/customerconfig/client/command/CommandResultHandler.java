package com.quabelor.customerconfig.client.command;

import com.quabelor.customerconfig.client.LogMessageBuilder;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;

import shaded.org.springframework.http.ResponseEntity;
import shaded.org.springframework.web.client.HttpStatusCodeException;

/**
 * Central place for the log lines the command classes write. It only logs and never throws or
 * rethrows.
 */
final class CommandResultHandler {
    private CommandResultHandler() {
        // Intentionally left blank. This class is just a utility class with static helper methods
    }

    /**
     * Handles the throwable from a catch block to log appropriate messages.
     * For {@link HttpStatusCodeException} exceptions this uses {@link StringEscapeUtils#escapeJava(String)}.
     * <p>
     * This method does not re-throw, so this method should ONLY be called in
     * <pre>
     * {@code
     *
     *      try {
     *          callRaw();
     *      } catch (RuntimeException e) {
     *          CommandResultHandler.handleException(logMessageBuilder, e, logger);
     *      }
     *
     * }
     * </pre>
     */
    public static void handleException(LogMessageBuilder logMessageBuilder, Exception throwable, Logger logger) {
        handleException(logMessageBuilder, throwable, logger, false);
    }

    /**
     * HTTP status failures are logged with their status code and no stack trace. The text goes
     * through escapeJava, so newlines and control characters in logged values stay on one log
     * line. The flag raises these from warn to error. Every other exception is logged at error
     * with its full stack trace.
     */
    static void handleException(LogMessageBuilder logMessageBuilder, Exception throwable, Logger logger, boolean httpAsErrorInsteadOfWarn) {
        if (throwable instanceof HttpStatusCodeException) {
            String message = logMessageBuilder.withKeyValue("ccStatusCode", ((HttpStatusCodeException) throwable).getStatusCode()).build();
            if (httpAsErrorInsteadOfWarn) {
                logger.error(StringEscapeUtils.escapeJava(message));
            } else {
                logger.warn(StringEscapeUtils.escapeJava(message));
            }
        } else {
            logger.error(logMessageBuilder.build(), throwable);
        }
    }

    /**
     * Handles success result to log appropriate messages.
     * <p>
     * This assumes that no specific response is given back to the caller. If you
     * want extra status information or specific objects being returned
     * use the method that accepts the ResponseEntity.
     *
     * @see #handleSuccess(LogMessageBuilder, ResponseEntity, Logger)
     */
    public static void handleSuccess(LogMessageBuilder logMessageBuilder, Logger logger) {
        // For calls that return no response to read a status from, such as RestTemplate.delete.
        // The literal "2XX" is logged in place of a real code.
        handleSuccess(logMessageBuilder, "2XX", logger);
    }

    /**
     * Handles success result to log appropriate messages.
     * <p>
     * This assumes that a specific object is given back to the caller. If you
     * don't know what the response is beyond just that it was successful
     * use the method that doesn't accept a ResponseEntity.
     *
     * @see #handleSuccess(LogMessageBuilder, Logger)
     */
    public static void handleSuccess(LogMessageBuilder logMessageBuilder, ResponseEntity<?> responseEntity, Logger logger) {
        handleSuccess(logMessageBuilder, responseEntity.getStatusCode(), logger);
    }

    /**
     * The status is added to the caller's builder and logged at debug, so successes show only with
     * debug logging enabled.
     */
    public static void handleSuccess(LogMessageBuilder logMessageBuilder, Object httpStatus, Logger logger) {
        logMessageBuilder.withKeyValue("ccStatusCode", httpStatus);
        logger.debug(logMessageBuilder.build());
    }
}
