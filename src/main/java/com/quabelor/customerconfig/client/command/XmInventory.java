/*
 * Request value for creating or changing a customer's inventory entry. It holds five strings fixed
 * by the constructor, with only getters to read them, so one instance can serve as a body without
 * being changed.
 */
package com.quabelor.customerconfig.client.command;

/**
 * A customer's inventory entry, the body of POST and PATCH on "inventory".
 */
public class XmInventory {

    private final String customerId;
    private final String region;
    private final String envType;
    private final String customerName;
    private final String envName;

    /**
     * The order is customerId, region, envType, customerName, envName. With five String
     * parameters, a swapped pair still compiles and sends the wrong fields, so callers must follow
     * this order exactly.
     */
    public XmInventory(String customerId, String region, String envType, String customerName, String envName) {
        this.customerId = customerId;
        this.region = region;
        this.envType = envType;
        this.customerName = customerName;
        this.envName = envName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getRegion() {
        return region;
    }

    public String getEnvType() {
        return envType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getEnvName() {
        return envName;
    }
}
