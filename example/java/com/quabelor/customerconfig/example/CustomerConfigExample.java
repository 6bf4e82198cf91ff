package com.quabelor.customerconfig.example;

import com.quabelor.customerconfig.client.CustomerConfigClient;
import com.quabelor.customerconfig.client.CustomerConfigClientImpl;
import com.quabelor.customerconfig.client.CustomerConfigClientProperties;

import java.util.Collections;

/**
 * The library's short example: registers a customer, sets and reads one of its configs, gives it a
 * hostname and checks two hostname prefixes, printing what the service answered.
 * Arguments: [service URL, default http://localhost] [service port, default 8080].
 */
public class CustomerConfigExample {

    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws Exception {
        CustomerConfigClientProperties properties = new CustomerConfigClientProperties();
        properties.setServiceURL(args.length > 0 ? args[0] : "http://localhost");
        properties.setServicePort(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        properties.setClientVersion("1.0.0");
        properties.setUserAgentService("example");
        properties.setUserAgentServiceVersion("1");
        CustomerConfigClient client = new CustomerConfigClientImpl(properties);

        // A customer that is already registered counts as registered.
        System.out.println("registered acme: " + client.registerNewCustomer("acme", "prod", "eu-west", "Acme Inc", "eu"));
        System.out.println("configs after the write: " + client.setEffectiveCustomerConfigs("acme", Collections.singletonMap("theme", "dark")));
        System.out.println("theme: " + client.getEffectiveCustomerConfigValue("acme", "theme").orElse("(not set)"));
        System.out.println("hostname shop.acme.example created: " + client.createHostname("acme", "shop.acme.example", "lb.acme.example", null));
        System.out.println("prefix shop: " + client.getHostnamePrefixStatus("shop"));
        System.out.println("prefix blog: " + client.getHostnamePrefixStatus("blog"));
        System.out.println("prefix -bad-: " + client.getHostnamePrefixStatus("-bad-"));
    }
}
