package com.quabelor.customerconfig.client;

import com.quabelor.customerconfig.client.command.RequestHelper;
import com.quabelor.customerconfig.client.command.UrlUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import shaded.org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import shaded.org.springframework.web.client.RestTemplate;

/**
 * Holds the two RestTemplates the commands use, both built once. Relative endpoints resolve
 * against the service base URL, and every request carries the client's User-Agent. Apache
 * HttpClient sends PATCH and a DELETE with a body, which the JDK's HttpURLConnection cannot.
 */
public class CustomerConfigClientRestTemplateFactory {
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static final int READ_TIMEOUT_MILLIS = 10000;
    /**
     * For requests that create or change data, or that cover all customers.
     */
    private static final int SLOW_READ_TIMEOUT_MILLIS = 60000;

    private final RestTemplate restTemplate;
    private final RestTemplate slowRestTemplate;

    public CustomerConfigClientRestTemplateFactory(CustomerConfigClientProperties properties) {
        HttpClient httpClient = HttpClientBuilder.create()
                .setUserAgent(RequestHelper.buildUserAgentString(properties))
                .build();
        this.restTemplate = buildRestTemplate(properties, httpClient, READ_TIMEOUT_MILLIS);
        this.slowRestTemplate = buildRestTemplate(properties, httpClient, SLOW_READ_TIMEOUT_MILLIS);
    }

    private static RestTemplate buildRestTemplate(CustomerConfigClientProperties properties, HttpClient httpClient, int readTimeoutMillis) {
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
        requestFactory.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        requestFactory.setReadTimeout(readTimeoutMillis);
        RestTemplate template = new RestTemplate(requestFactory);
        template.setUriTemplateHandler(UrlUtils.buildUriTemplateHandler(properties));
        return template;
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public RestTemplate getSlowRestTemplate() {
        return slowRestTemplate;
    }
}
