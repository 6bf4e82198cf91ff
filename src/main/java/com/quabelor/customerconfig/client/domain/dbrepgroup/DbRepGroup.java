package com.quabelor.customerconfig.client.domain.dbrepgroup;

/**
 * A db rep group, which instances belong to.
 */
public class DbRepGroup {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
