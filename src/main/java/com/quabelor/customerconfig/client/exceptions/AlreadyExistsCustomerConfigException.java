package com.quabelor.customerconfig.client.exceptions;

/**
 * <p>
 * The {@link AlreadyExistsCustomerConfigException} is a specialized {@link CustomerConfigException} when thrown, indicates
 * that what was to be created already exists.
 * </p>
 * <p>
 * <strong>This class is not thread-safe.</strong>
 * </p>
 */
public class AlreadyExistsCustomerConfigException extends CustomerConfigException {

    /**
     * <p>
     * Creates a new instance of {@code AlreadyExistsCustomerConfigException}.
     * </p>
     *
     * @param cause root exception cause
     */
    public AlreadyExistsCustomerConfigException(Throwable cause) {
        // Thrown for HTTP 409 responses.
        super(cause);
    }
}
