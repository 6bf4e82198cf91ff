package com.quabelor.customerconfig.client.domain;

/**
 * One config entry as sent to the service: {"key": ..., "value": ...}.
 */
public class XmConfig {

    private final String key;
    private final String value;

    public XmConfig(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
