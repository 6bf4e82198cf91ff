package com.quabelor.customerconfig.client.exceptions;

/**
 * <p>
 * The {@link NotFoundCustomerConfigException} is a specialized {@link CustomerConfigException} when thrown, indicates
 * that the requested customer could not be found.
 * </p>
 * <p>
 * <strong>This class is not thread-safe.</strong>
 * </p>
 */
public class NotFoundCustomerConfigException extends CustomerNotFoundCustomerConfigException {

    /**
     * <p>
     * Creates a new instance of {@code NotFoundCustomerConfigException}.
     * </p>
     *
     * @param cause root exception cause
     */
    public NotFoundCustomerConfigException(Throwable cause) {
        // Extends the deprecated not-found type so that older catch clauses for that type still
        // match. Thrown for HTTP 404 responses.
        super(cause);
    }
}
