/*
 * Request value for creating a hostname, holding the owning customer, the hostname, the target
 * hostname it points at and a domain. The constructor sets all four fields, and with no setters an
 * instance cannot change after it is built. The getters are what get read when the object becomes
 * the request body.
 */
package com.quabelor.customerconfig.client.command;

/**
 * A customer's hostname, the body of POST on "hostname".
 */
public class XmHostname {

    private final String customerId;
    private final String hostname;
    private final String targetHostname;
    private final String domain;

    public XmHostname(String customerId, String hostname, String targetHostname, String domain) {
        this.customerId = customerId;
        this.hostname = hostname;
        this.targetHostname = targetHostname;
        this.domain = domain;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getHostname() {
        return hostname;
    }

    public String getTargetHostname() {
        return targetHostname;
    }

    public String getDomain() {
        return domain;
    }
}
