package com.quabelor.customerconfig.client.exceptions;

/**
 * <p>
 * The {@link CustomerConfigException} is a base class for all customer config exceptions.
 * </p>
 * <p>
 * <strong>This class is not thread-safe.</strong>
 * </p>
 */
public abstract class CustomerConfigException extends Exception {

    /**
     * <p>
     * Creates a new instance of {@code CustomerConfigException}.
     * </p>
     *
     * @param cause root exception cause
     */
    public CustomerConfigException(Throwable cause) {
        // This is a checked exception, so callers must catch or declare it. With only a cause
        // given, getMessage() returns the cause's toString().
        super(cause);
    }
}
