package com.quabelor.customerconfig.client;

/**
 * Builds one log line of space-separated key=value pairs. The builder is mutable: every with*
 * method adds to this instance and returns it, so a builder kept by a command collects what later
 * calls add.
 */
public final class LogMessageBuilder {

    public enum Action {
        GET, POST, PUT, PATCH, DELETE, HEAD
    }

    private final StringBuilder message = new StringBuilder();

    private LogMessageBuilder() {
    }

    public static LogMessageBuilder builder() {
        return new LogMessageBuilder();
    }

    public LogMessageBuilder withAction(Action action) {
        return withKeyValue("action", action);
    }

    public LogMessageBuilder withOrg(String org) {
        return withKeyValue("org", org);
    }

    public LogMessageBuilder withKeyValue(String key, Object value) {
        if (message.length() > 0) {
            message.append(' ');
        }
        message.append(key).append('=').append(value);
        return this;
    }

    /**
     * For values that hold spaces, '=' or '&', such as a query string.
     */
    public LogMessageBuilder withQuotedKeyValue(String key, String value) {
        return withKeyValue(key, "\"" + value + "\"");
    }

    public String build() {
        return message.toString();
    }
}
