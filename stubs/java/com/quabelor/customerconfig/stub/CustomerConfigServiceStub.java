/*
 * A stand-in for the customer-config REST service, for running and testing this client where the
 * real service is not available. It is not that service: it keeps everything in memory, answers
 * under /cv/1/ on the loopback address with the JDK's built-in HTTP server, and knows only the
 * requests this client sends. Instances and db rep groups are loaded at its start from a JSON file
 * (stubs/sample-data.json unless another is given); customers, their configs, instance mappings and
 * hostnames come from the requests it gets.
 */
package com.quabelor.customerconfig.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public final class CustomerConfigServiceStub {
    private static final String BASE = "/cv/1/";
    private static final Pattern DNS_LABEL = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?");
    private static final ObjectMapper JSON = new ObjectMapper();

    private static final class Customer {
        JsonNode inventory;
        final Map<String, String> configs = new TreeMap<>();
        String envType;
        String instance;
    }

    private static final class Answer {
        final int status;
        final JsonNode body;

        Answer(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Map<String, JsonNode> instances = new HashMap<>();
    private final Map<String, JsonNode> dbRepGroups = new HashMap<>();
    private final Map<String, Customer> customers = new TreeMap<>();
    /** hostname to the id of the customer owning it */
    private final Map<String, String> hostnames = new TreeMap<>();
    private long lastUpdate = System.currentTimeMillis();
    private volatile String lastUserAgent;
    private final HttpServer server;

    private CustomerConfigServiceStub(int port, Path data) throws IOException {
        JsonNode loaded = JSON.readTree(data.toFile());
        loaded.path("instances").forEach(instance -> instances.put(instance.get("id").textValue(), instance));
        loaded.path("dbRepGroups").forEach(group -> dbRepGroups.put(group.get("id").textValue(), group));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /**
     * Starts the stand-in on the loopback address; port 0 takes a free one.
     */
    public static CustomerConfigServiceStub start(int port, Path data) throws IOException {
        return new CustomerConfigServiceStub(port, data);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The User-Agent header of the last request, for checking what a client sends.
     */
    public String getLastUserAgent() {
        return lastUserAgent;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Arguments: [port, default 8080] [data file, default stubs/sample-data.json].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/sample-data.json");
        CustomerConfigServiceStub stub = start(port, data);
        System.out.println("customer-config stand-in listening on http://localhost:" + stub.getPort() + BASE);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        lastUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        Answer answer;
        try {
            // The client form-encodes each path and query value before the URI itself is encoded,
            // so a value is form-decoded after the URI has been decoded.
            String[] path = exchange.getRequestURI().getPath().substring(BASE.length()).split("/", -1);
            for (int i = 0; i < path.length; i++) {
                path[i] = formDecode(path[i]);
            }
            Map<String, String> query = new HashMap<>();
            String uriQuery = exchange.getRequestURI().getQuery();
            if (uriQuery != null) {
                for (String pair : uriQuery.split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    query.put(formDecode(nameValue[0]), nameValue.length > 1 ? formDecode(nameValue[1]) : "");
                }
            }
            JsonNode body = JSON.readTree(exchange.getRequestBody());
            answer = route(exchange.getRequestMethod(), path, query, body);
        } catch (RuntimeException | IOException e) {
            // A request this stand-in cannot read, such as a body that is not JSON.
            answer = new Answer(400, JSON.createObjectNode().put("error", String.valueOf(e)));
        }
        if (answer.body == null || "HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(answer.status, -1);
        } else {
            byte[] bytes = JSON.writeValueAsBytes(answer.body);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String formDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Answer ok(JsonNode body) {
        return new Answer(200, body);
    }

    private static Answer status(int status) {
        return new Answer(status, null);
    }

    /**
     * For the answers to requests that changed a customer.
     */
    private Answer changed(Answer answer) {
        lastUpdate = System.currentTimeMillis();
        return answer;
    }

    private Answer route(String method, String[] path, Map<String, String> query, JsonNode body) {
        // The method, the first path segment and the number of segments after it, such as
        // "PUT customer/4" for customer/{id}/instance/{envType}/{instance}.
        String resource = method + " " + path[0] + "/" + (path.length - 1);
        String id = path.length > 1 ? path[1] : null;
        Customer customer = id == null ? null : customers.get(id);
        switch (resource) {
            case "GET effective-customer-configs/0":
                ArrayNode values = JSON.createArrayNode();
                customers.forEach((customerId, holder) -> {
                    if (holder.configs.containsKey(query.get("key"))) {
                        values.addObject().put("customerId", customerId).put("value", holder.configs.get(query.get("key")));
                    }
                });
                return ok(values);
            case "GET effective-customer-configs/1":
                return customer == null ? status(404) : ok(configs(customer));
            case "POST effective-customer-configs/1":
                if (customer == null) {
                    return status(404);
                }
                body.forEach(config -> customer.configs.put(config.get("key").textValue(), config.path("value").textValue()));
                return changed(ok(configs(customer)));
            case "DELETE effective-customer-configs/1":
                if (customer == null) {
                    return status(404);
                }
                body.forEach(config -> customer.configs.remove(config.get("key").textValue()));
                return changed(status(204));
            case "POST inventory/0":
                if (customers.containsKey(body.get("customerId").textValue())) {
                    return status(409);
                }
                Customer created = new Customer();
                created.inventory = body;
                customers.put(body.get("customerId").textValue(), created);
                return changed(status(201));
            case "PATCH inventory/0":
                Customer patched = customers.get(body.get("customerId").textValue());
                if (patched == null) {
                    return status(404);
                }
                patched.inventory = body;
                return changed(status(204));
            case "DELETE inventory/1":
                if (customers.remove(id) == null) {
                    return status(404);
                }
                hostnames.values().removeIf(id::equals);
                return changed(status(204));
            case "PUT customer/4":
            case "DELETE customer/2":
                if (!"instance".equals(path[2])) {
                    return status(400);
                }
                if (customer == null) {
                    return status(404);
                }
                customer.envType = path.length > 3 ? path[3] : null;
                customer.instance = path.length > 4 ? path[4] : null;
                return changed(status(204));
            case "GET customer/2":
                if (!"hostname".equals(id) && !"customer-id".equals(id)) {
                    return status(400);
                }
                String owner = "hostname".equals(id) ? hostnames.get(path[2]) : path[2];
                return owner == null || !customers.containsKey(owner) ? status(404) : ok(customerInstance(owner));
            case "GET customer/1":
                if ("hostnames".equals(id)) {
                    ArrayNode items = JSON.createArrayNode();
                    hostnames.forEach((hostname, customerId) -> items.addObject().put("customerId", customerId).put("hostname", hostname));
                    return ok(items);
                }
                return "timestamp".equals(id) ? ok(JSON.createObjectNode().put("lastUpdate", lastUpdate)) : status(400);
            case "POST hostname/0":
                if (!customers.containsKey(body.get("customerId").textValue())) {
                    return status(404);
                }
                if (hostnames.containsKey(body.get("hostname").textValue())) {
                    return status(409);
                }
                hostnames.put(body.get("hostname").textValue(), body.get("customerId").textValue());
                return changed(status(201));
            case "DELETE hostname/1":
                return hostnames.remove(id) == null ? status(404) : changed(status(204));
            case "PUT hostname-prefix/0":
                return renameFirstLabel(query.get("hostname"), query.get("newHostnamePrefix"));
            case "HEAD hostname-prefix/1":
                if (!DNS_LABEL.matcher(id).matches()) {
                    return status(400);
                }
                return hostnames.keySet().stream().anyMatch(hostname -> firstLabel(hostname).equalsIgnoreCase(id)) ? status(200) : status(404);
            case "GET customers/0":
                return ok(summaries("EXPANDED".equals(query.get("instance")), "EXPANDED".equals(query.get("dbrepgroup"))));
            case "GET instances/1":
                return instances.containsKey(id) ? ok(instances.get(id)) : status(404);
            case "GET dbrepgroups/1":
                return dbRepGroups.containsKey(id) ? ok(dbRepGroups.get(id)) : status(404);
            default:
                return new Answer(400, JSON.createObjectNode().put("error", "no such endpoint: " + method + " " + String.join("/", path)));
        }
    }

    private static ArrayNode configs(Customer customer) {
        ArrayNode configs = JSON.createArrayNode();
        customer.configs.forEach((key, value) -> configs.addObject().put("key", key).put("value", value));
        return configs;
    }

    private ObjectNode customerInstance(String customerId) {
        Customer customer = customers.get(customerId);
        return JSON.createObjectNode().put("customerId", customerId).put("envType", customer.envType).put("instance", customer.instance);
    }

    private static String firstLabel(String hostname) {
        int dot = hostname.indexOf('.');
        return dot < 0 ? hostname : hostname.substring(0, dot);
    }

    private Answer renameFirstLabel(String hostname, String newPrefix) {
        if (!DNS_LABEL.matcher(newPrefix).matches()) {
            return status(400);
        }
        if (!hostnames.containsKey(hostname)) {
            return status(404);
        }
        String renamed = newPrefix + hostname.substring(firstLabel(hostname).length());
        if (hostnames.containsKey(renamed)) {
            return status(409);
        }
        hostnames.put(renamed, hostnames.remove(hostname));
        return changed(status(204));
    }

    /**
     * An expanded link keeps only the customers that have it and gives it in full.
     */
    private ArrayNode summaries(boolean instanceExpanded, boolean dbRepGroupExpanded) {
        ArrayNode summaries = JSON.createArrayNode();
        for (Map.Entry<String, Customer> entry : customers.entrySet()) {
            JsonNode instance = entry.getValue().instance == null ? null : instances.get(entry.getValue().instance);
            JsonNode dbRepGroup = instance == null ? null : dbRepGroups.get(instance.path("dbRepGroupId").textValue());
            if ((instanceExpanded && instance == null) || (dbRepGroupExpanded && dbRepGroup == null)) {
                continue;
            }
            ObjectNode summary = summaries.addObject().put("customerId", entry.getKey());
            if (instanceExpanded) {
                summary.set("instance", instance);
            }
            if (dbRepGroupExpanded) {
                summary.set("dbRepGroup", dbRepGroup);
            }
        }
        return summaries;
    }
}
