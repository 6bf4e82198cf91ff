package com.quabelor.customerconfig.client.command;

/**
 * A customer and the instance it is mapped to for its env type. Both are null while the customer
 * has no mapping.
 */
public class XmCustomerInstance {

    private String customerId;
    private String envType;
    private String instance;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getEnvType() {
        return envType;
    }

    public void setEnvType(String envType) {
        this.envType = envType;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }
}
