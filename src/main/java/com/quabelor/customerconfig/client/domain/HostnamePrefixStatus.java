package com.quabelor.customerconfig.client.domain;

/**
 * Enumerates four hostname prefix states; no behavior is attached here.
 */
public enum HostnamePrefixStatus {

    AVAILABLE,

    INVALID_PREFIX,

    NOT_AVAILABLE,

    SERVER_ERROR
}
