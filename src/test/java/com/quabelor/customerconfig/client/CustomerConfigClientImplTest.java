/*
 * Integration tests that drive CustomerConfigClientImpl over real HTTP against
 * CustomerConfigServiceStub. The service is started once for the class from the sample data file
 * and stopped after every test has run. All tests share one static client and one service, so
 * state builds up across tests; ids, keys and hostnames get a number from COUNTER to keep them
 * apart. Many jobs come as a pair of calls: one reports failure through a boolean, Optional, null
 * or empty collection, and the other throws NotFound, AlreadyExists or Other exceptions. Each form
 * is checked for missing customers, duplicates and an unreachable service.
 */
package com.quabelor.customerconfig.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelor.customerconfig.client.command.XmCustomerHostnameItem;
import com.quabelor.customerconfig.client.command.XmCustomerInstance;
import com.quabelor.customerconfig.client.domain.HostnamePrefixStatus;
import com.quabelor.customerconfig.client.domain.customer.CustomerSummary;
import com.quabelor.customerconfig.client.exceptions.AlreadyExistsCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.NotFoundCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;
import com.quabelor.customerconfig.stub.CustomerConfigServiceStub;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every job of the client, called through CustomerConfigClientImpl against the stand-in service
 * from stubs/, which starts on a free loopback port. Each test registers its own customers.
 */
@SuppressWarnings("deprecation")
class CustomerConfigClientImplTest {
    /**
     * Shared by every test, so each generated name is distinct within the run even when prefixes
     * repeat: two newCustomer("all") calls give ids such as all-3 and all-4.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /**
     * Set once in startService and read by every test; getLastUserAgent reports the User-Agent of
     * the latest request the service received.
     */
    private static CustomerConfigServiceStub stub;
    private static CustomerConfigClientImpl client;

    /**
     * Port 0 leaves the choice of port to the service; the client is built only after start
     * returns, so getPort gives the real port.
     */
    @BeforeAll
    static void startService() throws IOException {
        stub = CustomerConfigServiceStub.start(0, Paths.get("stubs/sample-data.json"));
        client = new CustomerConfigClientImpl(properties(stub.getPort()));
    }

    /**
     * Runs after all tests, so customers created by earlier tests stay visible to later ones until
     * then.
     */
    @AfterAll
    static void stopService() {
        stub.stop();
    }

    /**
     * These three User-Agent parts produce "Customer Config Client/2.1 (tests; 5)": client version
     * 2.1, service "tests" and service version 5, which
     * readsEffectiveConfigsWithTheClientsUserAgent expects exactly.
     */
    private static CustomerConfigClientProperties properties(int port) {
        CustomerConfigClientProperties properties = new CustomerConfigClientProperties();
        properties.setServiceURL("http://localhost");
        properties.setServicePort(port);
        properties.setClientVersion("2.1");
        properties.setUserAgentService("tests");
        properties.setUserAgentServiceVersion("5");
        return properties;
    }

    /**
     * Registers through createInventory, which throws on a duplicate or an unreachable service, so
     * a test never goes on with a customer that was not created; newCustomer("read") gives, for
     * example, read-1.
     */
    private static String newCustomer(String name) throws Exception {
        String customerId = name + "-" + COUNTER.incrementAndGet();
        client.createInventory(customerId, "prod", "eu-west", "Customer " + name, "eu");
        return customerId;
    }

    /**
     * Pairs alternating arguments: configs("a", "1", "b", "2") gives {a=1, b=2}. No arguments give
     * an empty map, used to assert that no configs remain; a repeated key keeps its last value.
     */
    private static Map<String, String> configs(String... keysAndValues) {
        Map<String, String> configs = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            configs.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return configs;
    }

    /**
     * Maps each listed hostname to its customer; Collectors.toMap throws IllegalStateException on
     * a repeated hostname, so every use also checks that the listing holds each hostname once.
     */
    private static Map<String, String> hostnames() {
        return client.getHostnames().stream()
                .collect(Collectors.toMap(XmCustomerHostnameItem::getHostname, XmCustomerHostnameItem::getCustomerId));
    }

    @Test
    void readsEffectiveConfigsWithTheClientsUserAgent() throws Exception {
        String customerId = newCustomer("read");
        client.setEffectiveCustomerConfigs(customerId, configs("theme", "dark", "lang", "en"));

        assertEquals(configs("theme", "dark", "lang", "en"), client.getAllValuesForCustomer(customerId));
        // Checked right after the read, so the latest request seen by the service came from this
        // client.
        assertEquals("Customer Config Client/2.1 (tests; 5)", stub.getLastUserAgent());
        assertEquals(Optional.of("dark"), client.getValueForCustomer(customerId, "theme"));
        assertEquals(configs("theme", "dark", "lang", "en"), client.getEffectiveCustomerConfigs(customerId));
        assertEquals(Optional.of("en"), client.getEffectiveCustomerConfigValue(customerId, "lang"));
        // An absent key gives an empty Optional rather than an exception.
        assertEquals(Optional.empty(), client.getEffectiveCustomerConfigValue(customerId, "missing"));
    }

    @Test
    void writesConfigs() throws Exception {
        String customerId = newCustomer("write");

        // setEffectiveCustomerConfigs answers with the configs as they stand after the write.
        assertEquals(configs("a", "1", "b", "2"), client.setEffectiveCustomerConfigs(customerId, configs("a", "1", "b", "2")));
        assertTrue(client.setValueForCustomer(customerId, "a", "changed"));
        assertTrue(client.setValuesForCustomer(customerId, Arrays.asList(
                new AbstractMap.SimpleEntry<>("c", "3"), new AbstractMap.SimpleEntry<>("d", "4"))));
        // b survives while a changes and c and d appear, so the single and multi-value setters
        // merge into existing configs instead of replacing them.
        assertEquals(configs("a", "changed", "b", "2", "c", "3", "d", "4"), client.getEffectiveCustomerConfigs(customerId));
    }

    @Test
    void readsOneKeyForAllCustomers() throws Exception {
        // The key carries a counter so that only this test's customers hold it, even though the
        // service holds customers from every test.
        String key = "all-customers-key-" + COUNTER.incrementAndGet();
        String first = newCustomer("all");
        String second = newCustomer("all");
        client.setValueForCustomer(first, key, "x");
        client.setValueForCustomer(second, key, "y");
        // A third customer holding only another key must be left out of both results below, so the
        // all-customers reads filter by key.
        client.setValueForCustomer(newCustomer("other"), "other-key", "z");

        Map<String, String> expected = configs(first, "x", second, "y");
        assertEquals(expected, client.getValuesForAllCustomers(key));
        // The cached and effective all-customer reads must agree on the same data.
        assertEquals(expected, client.getEffectiveValuesForAllCustomers(key));
    }

    @Test
    void deletesConfigKeys() throws Exception {
        String customerId = newCustomer("delete-keys");
        client.setEffectiveCustomerConfigs(customerId, configs("a", "1", "b", "2", "c", "3", "d", "4"));

        assertTrue(client.deleteKeyForCustomer(customerId, "a"));
        assertTrue(client.deleteKeysForCustomer(customerId, new HashSet<>(Arrays.asList("b", "c"))));
        // deleteKeysForCustomer removed b and c in one call, leaving only d.
        assertEquals(configs("d", "4"), client.getEffectiveCustomerConfigs(customerId));
        client.deleteCustomerConfigValues(customerId, Collections.singletonList("d"));
        // Removing the last key leaves an empty map, not a missing customer.
        assertEquals(configs(), client.getEffectiveCustomerConfigs(customerId));
    }

    @Test
    void registersCustomers() throws Exception {
        String registered = "registered-" + COUNTER.incrementAndGet();
        String created = "created-" + COUNTER.incrementAndGet();

        // registerNewCustomer reports through its boolean, while createInventory returns nothing
        // and throws instead; after either, doesCustomerExist is true.
        assertTrue(client.registerNewCustomer(registered, "prod", "eu-west", "Registered", "eu"));
        client.createInventory(created, "prod", "eu-west", "Created", "eu");
        assertTrue(client.doesCustomerExist(registered));
        assertTrue(client.doesCustomerExist(created));
    }

    @Test
    void updatesInventory() throws Exception {
        String customerId = newCustomer("inventory");

        // updateInventory answers true, while patchInventory below returns nothing and would throw
        // on failure; both are checked only by their outcome, since no inventory read is used.
        assertTrue(client.updateInventory(customerId, "staging", "us-east", "Renamed", "us"));
        client.patchInventory(customerId, "prod", "eu-west", "Renamed again", "eu");
        assertTrue(client.doesCustomerExist(customerId));
    }

    @Test
    void deletesCustomers() throws Exception {
        String deleted = newCustomer("deleted");
        String deletedInventory = newCustomer("deleted-inventory");
        client.setValueForCustomer(deleted, "k", "v");
        // A hostname is added so that deleting the customer can be checked for removing it too, at
        // the end of this test.
        client.createHostname(deleted, "deleted-" + COUNTER.incrementAndGet() + ".example", "lb.example");

        assertTrue(client.deleteCustomer(deleted));
        client.deleteInventory(deletedInventory);
        assertFalse(client.doesCustomerExist(deleted));
        assertFalse(client.doesCustomerExist(deletedInventory));
        // Checked by value because the hostname map is keyed by hostname and the deleted customer
        // is its value.
        assertFalse(hostnames().containsValue(deleted));
    }

    @Test
    void mapsCustomersToInstances() throws Exception {
        String mapped = newCustomer("mapped");
        String mappedFailFast = newCustomer("mapped-fail-fast");

        assertTrue(client.mapCustomerToInstance(mapped, "prod", "eu-prod-1"));
        // The throwing form of mapping: it returns nothing, so success is checked through the
        // lookups below.
        client.setCustomerInstanceMapping(mappedFailFast, "staging", "eu-staging-1");
        // A null hostname makes the lookup go by customer id.
        XmCustomerInstance instance = client.getCustomerInstance(mapped, null);
        assertEquals("prod", instance.getEnvType());
        assertEquals("eu-prod-1", instance.getInstance());
        assertEquals("eu-staging-1", client.getCustomerInstance(mappedFailFast, null).getInstance());
    }

    @Test
    void removesInstanceMappings() throws Exception {
        String customerId = newCustomer("unmapped");
        String customerIdFailFast = newCustomer("unmapped-fail-fast");
        client.mapCustomerToInstance(customerId, "prod", "eu-prod-1");
        client.mapCustomerToInstance(customerIdFailFast, "prod", "eu-prod-1");

        assertTrue(client.deleteCustomerToInstanceMapping(customerId));
        client.deleteCustomerInstanceMapping(customerIdFailFast);
        // After unmapping, the lookup still returns an object but its instance is null; a customer
        // that does not exist gives null itself, as reportsAMissingCustomerAsTheCallDeclares
        // shows.
        assertNull(client.getCustomerInstance(customerId, null).getInstance());
        assertNull(client.getCustomerInstance(customerIdFailFast, null).getInstance());
    }

    @Test
    void createsHostnames() throws Exception {
        String customerId = newCustomer("hosts");
        String hostname = "www-" + COUNTER.incrementAndGet() + ".example";
        String otherHostname = "api-" + COUNTER.incrementAndGet() + ".example";

        // The four-argument form returns a boolean; the three-argument form below returns nothing
        // and throws on failure.
        assertTrue(client.createHostname(customerId, hostname, "lb.example", "example"));
        client.createHostname(customerId, otherHostname, "lb.example");
        assertEquals(customerId, hostnames().get(hostname));
        assertEquals(customerId, hostnames().get(otherHostname));
    }

    @Test
    void deletesHostnames() throws Exception {
        String hostname = "gone-" + COUNTER.incrementAndGet() + ".example";
        client.createHostname(newCustomer("host-delete"), hostname, "lb.example");

        assertTrue(client.deleteHostname(hostname));
        assertFalse(hostnames().containsKey(hostname));
        // Deleting a hostname that is already gone answers false rather than throwing.
        assertFalse(client.deleteHostname(hostname));
    }

    @Test
    void changesHostnamePrefixes() throws Exception {
        String customerId = newCustomer("prefix");
        int number = COUNTER.incrementAndGet();
        client.createHostname(customerId, "old" + number + ".shop.example", "lb.example");

        // Only the first label changes: old7.shop.example with prefix new7 becomes
        // new7.shop.example, owned by the same customer.
        assertTrue(client.updateHostnamePrefix("old" + number + ".shop.example", "new" + number));
        assertEquals(customerId, hostnames().get("new" + number + ".shop.example"));
        assertFalse(hostnames().containsKey("old" + number + ".shop.example"));
        // A prefix with spaces is refused with false, and no exception is thrown.
        assertFalse(client.updateHostnamePrefix("new" + number + ".shop.example", "not a label"));
    }

    @Test
    void checksHostnamePrefixes() throws Exception {
        int number = COUNTER.incrementAndGet();
        client.createHostname(newCustomer("check"), "taken" + number + ".example", "lb.example");
        // Points at a port that was free a moment ago, so nothing listens there and every request
        // fails to connect.
        CustomerConfigClientImpl unreachable = new CustomerConfigClientImpl(properties(freePort()));

        // A prefix counts as taken when it is the first label of an existing hostname, such as
        // taken9 for taken9.example.
        assertEquals(HostnamePrefixStatus.NOT_AVAILABLE, client.getHostnamePrefixStatus("taken" + number));
        assertEquals(HostnamePrefixStatus.AVAILABLE, client.getHostnamePrefixStatus("free" + number));
        // Leading and trailing hyphens make the prefix invalid, whatever hostnames exist.
        assertEquals(HostnamePrefixStatus.INVALID_PREFIX, client.getHostnamePrefixStatus("-invalid-"));
        // A connection failure becomes SERVER_ERROR rather than an exception.
        assertEquals(HostnamePrefixStatus.SERVER_ERROR, unreachable.getHostnamePrefixStatus("free" + number));
    }

    @Test
    void looksUpCustomerInstancesByIdOrHostname() throws Exception {
        String customerId = newCustomer("lookup");
        String hostname = "lookup-" + COUNTER.incrementAndGet() + ".example";
        client.mapCustomerToInstance(customerId, "prod", "us-prod-1");
        client.createHostname(customerId, hostname, "lb.example");

        XmCustomerInstance byId = client.getCustomerInstance(customerId, null);
        // A null customer id makes the lookup go by hostname; both lookups must name the same
        // customer and instance.
        XmCustomerInstance byHostname = client.getCustomerInstance(null, hostname);
        assertEquals(customerId, byId.getCustomerId());
        assertEquals("us-prod-1", byId.getInstance());
        assertEquals(customerId, byHostname.getCustomerId());
        assertEquals("us-prod-1", byHostname.getInstance());
    }

    @Test
    void listsHostnames() throws Exception {
        String customerId = newCustomer("list");
        String hostname = "listed-" + COUNTER.incrementAndGet() + ".example";
        client.createHostname(customerId, hostname, "lb.example");

        List<XmCustomerHostnameItem> items = client.getHostnames();
        // anyMatch is used because the listing also holds hostnames from every other test that
        // shares the service.
        assertTrue(items.stream().anyMatch(item -> hostname.equals(item.getHostname()) && customerId.equals(item.getCustomerId())));
    }

    @Test
    void listsCustomerSummariesWithInstanceAndDbRepGroup() throws Exception {
        String full = newCustomer("summary-full");
        String noDbRepGroup = newCustomer("summary-no-db-rep-group");
        String unmapped = newCustomer("summary-unmapped");
        client.mapCustomerToInstance(full, "prod", "eu-prod-1");
        // Both customers are mapped, yet only the one on eu-prod-1 is expected in the summaries
        // below; the unmapped one is left out as well.
        client.mapCustomerToInstance(noDbRepGroup, "staging", "eu-staging-1");

        // The cached and uncached listings must give the same answers, so one loop runs the same
        // assertions over both.
        for (List<CustomerSummary> summaries : Arrays.asList(client.getCustomerSummaries(), client.getCustomerSummariesNoCache())) {
            Map<String, CustomerSummary> byId = summaries.stream().collect(Collectors.toMap(CustomerSummary::getCustomerId, summary -> summary));
            assertEquals("eu-prod-1", byId.get(full).getInstance().getId());
            // eu-db-1 comes from the sample data, which ties instance eu-prod-1 to that group.
            assertEquals("eu-db-1", byId.get(full).getInstance().getDbRepGroupId());
            assertEquals("eu-db-1", byId.get(full).getDbRepGroup().getId());
            assertFalse(byId.containsKey(noDbRepGroup));
            assertFalse(byId.containsKey(unmapped));
        }
    }

    @Test
    void tellsWhenSummariesLastChanged() throws Exception {
        // The registration is bracketed by two clock reads; JUnit runs tests one at a time by
        // default, so it is the latest change and its time must fall between them.
        long before = System.currentTimeMillis();
        newCustomer("timestamp");
        long after = System.currentTimeMillis();

        long lastUpdated = client.getCustomerSummariesLastUpdatedNoCache();
        // The message supplier is only evaluated when the assertion fails.
        assertTrue(before <= lastUpdated && lastUpdated <= after, () -> before + " <= " + lastUpdated + " <= " + after);
    }

    @Test
    void readsInstances() throws Exception {
        // Reads sample-data entries; get() throws NoSuchElementException if the instance came back
        // empty, failing the test.
        assertEquals("eu-db-1", client.getInstanceNoCache("eu-prod-1").get().getDbRepGroupId());
    }

    @Test
    void readsDbRepGroups() throws Exception {
        assertEquals("us-db-1", client.getDbRepGroupNoCache("us-db-1").get().getId());
    }

    @Test
    void tellsWhetherCustomersExist() throws Exception {
        assertTrue(client.doesCustomerExist(newCustomer("exists")));
        // Generated ids always carry a counter suffix, so no test ever creates never-registered.
        assertFalse(client.doesCustomerExist("never-registered"));
    }

    @Test
    void resetsCachedConfigs() throws Exception {
        String customerId = newCustomer("reset");
        client.setValueForCustomer(customerId, "k", "v");

        // Util is an inner class, so client.new Util() binds it to this client and its connection
        // settings.
        client.new Util().resetCacheEffectiveCustomerConfigs(customerId);
        // Resetting the cache of a customer that does not exist throws rather than passing
        // silently.
        assertThrows(NotFoundCustomerConfigException.class, () -> client.new Util().resetCacheEffectiveCustomerConfigs("never-registered"));
    }

    @Test
    void reportsAMissingCustomerAsTheCallDeclares() {
        String missing = "missing-" + COUNTER.incrementAndGet();

        // The throwing forms: most report a missing customer as NotFound.
        assertThrows(NotFoundCustomerConfigException.class, () -> client.getEffectiveCustomerConfigs(missing));
        assertThrows(NotFoundCustomerConfigException.class, () -> client.setEffectiveCustomerConfigs(missing, configs("k", "v")));
        assertThrows(NotFoundCustomerConfigException.class, () -> client.deleteCustomerConfigValues(missing, Collections.singleton("k")));
        assertThrows(NotFoundCustomerConfigException.class, () -> client.patchInventory(missing, "prod", "eu-west", "Name", "eu"));
        assertThrows(NotFoundCustomerConfigException.class, () -> client.deleteInventory(missing));
        assertThrows(NotFoundCustomerConfigException.class, () -> client.setCustomerInstanceMapping(missing, "prod", "eu-prod-1"));
        // These two throw OtherCustomerConfigException, not NotFound, for the same missing
        // customer.
        assertThrows(OtherCustomerConfigException.class, () -> client.deleteCustomerInstanceMapping(missing));
        assertThrows(OtherCustomerConfigException.class, () -> client.createHostname(missing, missing + ".example", "lb.example"));

        // The non-throwing forms report the same miss as an empty map, an empty Optional, false or
        // null.
        assertEquals(configs(), client.getAllValuesForCustomer(missing));
        assertEquals(Optional.empty(), client.getValueForCustomer(missing, "k"));
        assertFalse(client.setValueForCustomer(missing, "k", "v"));
        assertFalse(client.deleteKeyForCustomer(missing, "k"));
        assertFalse(client.updateInventory(missing, "prod", "eu-west", "Name", "eu"));
        assertFalse(client.deleteCustomer(missing));
        assertFalse(client.mapCustomerToInstance(missing, "prod", "eu-prod-1"));
        assertFalse(client.deleteCustomerToInstanceMapping(missing));
        assertFalse(client.createHostname(missing, missing + ".example", "lb.example", "example"));
        assertNull(client.getCustomerInstance(missing, null));
        // A lookup by an unknown hostname also gives null.
        assertNull(client.getCustomerInstance(null, missing + ".example"));
    }

    @Test
    void reportsMissingInstancesAndDbRepGroupsAsEmpty() throws Exception {
        // Unknown instance and group ids give an empty Optional, whereas an unreachable service
        // throws for the same calls.
        assertEquals(Optional.empty(), client.getInstanceNoCache("no-such-instance"));
        assertEquals(Optional.empty(), client.getDbRepGroupNoCache("no-such-group"));
    }

    @Test
    void reportsDuplicatesAsTheCallDeclares() throws Exception {
        String customerId = newCustomer("duplicate");
        String hostname = "duplicate-" + COUNTER.incrementAndGet() + ".example";
        client.createHostname(customerId, hostname, "lb.example");

        // A second createInventory throws, while registerNewCustomer answers true for the same
        // customer, as the example also relies on.
        assertThrows(AlreadyExistsCustomerConfigException.class, () -> client.createInventory(customerId, "prod", "eu-west", "Name", "eu"));
        assertTrue(client.registerNewCustomer(customerId, "prod", "eu-west", "Name", "eu"));
        // A repeated hostname throws with the three-argument form and gives false with the
        // four-argument form.
        assertThrows(AlreadyExistsCustomerConfigException.class, () -> client.createHostname(customerId, hostname, "lb.example"));
        assertFalse(client.createHostname(customerId, hostname, "lb.example", "example"));
    }

    @Test
    void reportsAnUnreachableServiceAsTheCallDeclares() throws Exception {
        CustomerConfigClientImpl unreachable = new CustomerConfigClientImpl(properties(freePort()));

        // With no service listening, these six calls throw OtherCustomerConfigException.
        assertThrows(OtherCustomerConfigException.class, () -> unreachable.getEffectiveCustomerConfigs("any"));
        assertThrows(OtherCustomerConfigException.class, () -> unreachable.getEffectiveValuesForAllCustomers("k"));
        assertThrows(OtherCustomerConfigException.class, () -> unreachable.createInventory("any", "prod", "eu-west", "Name", "eu"));
        assertThrows(OtherCustomerConfigException.class, () -> unreachable.getInstanceNoCache("eu-prod-1"));
        assertThrows(OtherCustomerConfigException.class, () -> unreachable.getDbRepGroupNoCache("eu-db-1"));
        assertThrows(OtherCustomerConfigException.class, () -> unreachable.doesCustomerExist("any"));
        // The boolean forms answer false, and the list reads give empty lists.
        assertFalse(unreachable.registerNewCustomer("any", "prod", "eu-west", "Name", "eu"));
        assertFalse(unreachable.setValueForCustomer("any", "k", "v"));
        assertFalse(unreachable.updateHostnamePrefix("www.example", "shop"));
        assertEquals(Collections.emptyList(), unreachable.getHostnames());
        assertEquals(Collections.emptyList(), unreachable.getCustomerSummaries());
        // -1 is returned for the last-updated time when it cannot be read.
        assertEquals(-1L, unreachable.getCustomerSummariesLastUpdatedNoCache());
    }

    @Test
    void carriesIdsWithSpacesAndReservedCharactersThroughTheUrl() throws Exception {
        // The id holds a space, '&' and '/', and the key holds spaces and '&', so these reads and
        // writes only succeed if the client escapes them in the URL instead of letting them split
        // or end a segment.
        String customerId = newCustomer("acme corp & co/eu");
        String key = "key with spaces & more " + COUNTER.incrementAndGet();
        client.setValueForCustomer(customerId, key, "v");

        assertEquals(configs(key, "v"), client.getEffectiveCustomerConfigs(customerId));
        // The same key read across all customers must find this customer under its full id.
        assertEquals(configs(customerId, "v"), client.getEffectiveValuesForAllCustomers(key));
        assertEquals(customerId, client.getCustomerInstance(customerId, null).getCustomerId());
    }

    /**
     * Binds port 0 so the operating system picks a port, then closes the socket on leaving the try
     * block, so the port returned has no listener.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
