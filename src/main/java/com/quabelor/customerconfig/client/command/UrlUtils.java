package com.quabelor.customerconfig.client.command;

import com.quabelor.customerconfig.client.CustomerConfigClientProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import shaded.org.springframework.web.util.DefaultUriTemplateHandler;
import shaded.org.springframework.web.util.UriTemplateHandler;

/**
 * <p>
 * The {@code UrlUtils} class defines methods for building URL for the service.
 * </p>
 */
public class UrlUtils {

    /**
     * <p>
     * The base API path for the customer config service.
     * </p>
     */
    public static final String API_BASE = "/cv/1/";

    /**
     * <p>
     * The method produce the base URL definition for the endpoint.
     * </p>
     *
     * @param properties configuration parameters
     * @return base URL definition for the endpoint
     */
    private static String buildBaseUrl(CustomerConfigClientProperties properties) {
        return String.format("%s:%d%s",
                properties.getServiceURL(),
                properties.getServicePort(),
                UrlUtils.API_BASE);
    }

    /**
     * <p>
     * The method build URI template handler for the endpoint.
     * </p>
     *
     * @param properties configuration parameters
     * @return URI template handler for the endpoint
     * @see DefaultUriTemplateHandler
     */
    public static UriTemplateHandler buildUriTemplateHandler(CustomerConfigClientProperties properties) {
        final DefaultUriTemplateHandler uriTemplateHandler = new DefaultUriTemplateHandler();
        // Relative endpoints such as "inventory" are resolved against this base, and API_BASE ends
        // in a slash so they follow "/cv/1/".
        uriTemplateHandler.setBaseUrl(buildBaseUrl(properties));
        return uriTemplateHandler;
    }


    public static String encodePathVar(String pathVar) {
        try {
            // This is form encoding: a space becomes '+', '&' becomes "%26" and '/' becomes "%2F".
            // UTF-8 is always supported, so the catch is not expected to run.
            return URLEncoder.encode(pathVar, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
