package com.quabelor.customerconfig.client;

/**
 * Where the customer-config service is and how this client names itself in its User-Agent.
 * The service URL holds the scheme and host, such as "http://localhost"; the port is given apart.
 */
public class CustomerConfigClientProperties {

    private String serviceURL;
    private int servicePort;
    private String clientVersion;
    private String userAgentService;
    private String userAgentServiceVersion;

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public int getServicePort() {
        return servicePort;
    }

    public void setServicePort(int servicePort) {
        this.servicePort = servicePort;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getUserAgentService() {
        return userAgentService;
    }

    public void setUserAgentService(String userAgentService) {
        this.userAgentService = userAgentService;
    }

    public String getUserAgentServiceVersion() {
        return userAgentServiceVersion;
    }

    public void setUserAgentServiceVersion(String userAgentServiceVersion) {
        this.userAgentServiceVersion = userAgentServiceVersion;
    }
}
