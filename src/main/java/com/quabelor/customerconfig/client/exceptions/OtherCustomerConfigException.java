package com.quabelor.customerconfig.client.exceptions;

/**
 * <p>
 * The {@link OtherCustomerConfigException} is a specialized {@link CustomerConfigException} when thrown, indicates
 * that there was another exception.
 * </p>
 * <p>
 * <strong>This class is not thread-safe.</strong>
 * </p>
 */
public class OtherCustomerConfigException extends UnknownCustomerConfigException {

    /**
     * <p>
     * Creates a new instance of {@code OtherCustomerConfigException}.
     * </p>
     *
     * @param cause root exception cause
     */
    public OtherCustomerConfigException(Throwable cause) {
        // Extends the deprecated unknown type so that older catch clauses still match. Wraps every
        // failure that is not a not-found.
        super(cause);
    }
}
