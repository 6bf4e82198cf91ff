package com.quabelor.customerconfig.client.domain.customer;

import com.quabelor.customerconfig.client.domain.Instance;
import com.quabelor.customerconfig.client.domain.dbrepgroup.DbRepGroup;

/**
 * A customer with its instance and that instance's db rep group, each given in full when the
 * listing asked for it EXPANDED.
 */
public class CustomerSummary {

    private String customerId;
    private Instance instance;
    private DbRepGroup dbRepGroup;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public Instance getInstance() {
        return instance;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public DbRepGroup getDbRepGroup() {
        return dbRepGroup;
    }

    public void setDbRepGroup(DbRepGroup dbRepGroup) {
        this.dbRepGroup = dbRepGroup;
    }
}
