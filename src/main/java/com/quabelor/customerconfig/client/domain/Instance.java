package com.quabelor.customerconfig.client.domain;

/**
 * An instance that customers are mapped to, and the db rep group it belongs to.
 */
public class Instance {

    private String id;
    private String dbRepGroupId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDbRepGroupId() {
        return dbRepGroupId;
    }

    public void setDbRepGroupId(String dbRepGroupId) {
        this.dbRepGroupId = dbRepGroupId;
    }
}
