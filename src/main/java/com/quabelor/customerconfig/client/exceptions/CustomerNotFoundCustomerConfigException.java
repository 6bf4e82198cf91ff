package com.quabelor.customerconfig.client.exceptions;

/**
 * <p>
 * The {@link CustomerNotFoundCustomerConfigException} is a specialized {@link CustomerConfigException} when thrown, indicates
 * that the requested customer could not be found.
 * </p>
 * <p>
 * <strong>This class is not thread-safe.</strong>
 * </p>
 */
@Deprecated
public class CustomerNotFoundCustomerConfigException extends CustomerConfigException {

    /**
     * <p>
     * Creates a new instance of {@code CustomerNotFoundCustomerConfigException}.
     * </p>
     *
     * @param cause root exception cause
     */
    public CustomerNotFoundCustomerConfigException(Throwable cause) {
        // Although deprecated, this is still the parent of NotFoundCustomerConfigException, so
        // existing catch blocks for this type still catch not-found failures.
        super(cause);
    }
}
