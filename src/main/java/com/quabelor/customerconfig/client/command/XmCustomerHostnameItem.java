/*
 * Mutable bean filled through its setters; the client's getHostnames returns a list of these, and
 * the tests fold that list into a map from hostname to owning customer id.
 */
package com.quabelor.customerconfig.client.command;

/**
 * One hostname and the customer that owns it.
 */
public class XmCustomerHostnameItem {

    private String customerId;
    private String hostname;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }
}
