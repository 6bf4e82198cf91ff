package com.quabelor.customerconfig.client.exceptions;

/**
 * <p>
 * The {@link UnknownCustomerConfigException} is a specialized {@link CustomerConfigException} when thrown, indicates
 * that something unspecified occurred.
 * </p>
 * <p>
 * <strong>This class is not thread-safe.</strong>
 * </p>
 */
@Deprecated
public class UnknownCustomerConfigException extends CustomerConfigException {

    /**
     * <p>
     * Creates a new instance of {@code UnknownCustomerConfigException}.
     * </p>
     *
     * @param cause root exception cause
     */
    public UnknownCustomerConfigException(Throwable cause) {
        // Although deprecated, this is still the parent of OtherCustomerConfigException, so catch
        // blocks for this type also catch it.
        super(cause);
    }
}
