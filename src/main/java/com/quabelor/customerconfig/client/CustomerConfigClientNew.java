/*
 * Declares the exception-based operations that CustomerConfigClient inherits. These cover reading
 * and writing a customer's effective configs, creating, patching and deleting inventory, the
 * customer-to-instance mapping, hostname creation, and uncached instance, DbRepGroup and existence
 * lookups. The interface has no public modifier, so code outside this package reaches these
 * methods only through the public CustomerConfigClient. Each signature names its checked
 * exceptions, which callers must handle or rethrow.
 */
package com.quabelor.customerconfig.client;

import com.quabelor.customerconfig.client.domain.Instance;
import com.quabelor.customerconfig.client.domain.dbrepgroup.DbRepGroup;
import com.quabelor.customerconfig.client.exceptions.AlreadyExistsCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.NotFoundCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

interface CustomerConfigClientNew {
    /**
     * An empty Optional means only that the key has no value; failures arrive as the declared
     * exceptions.
     */
    Optional<String> getEffectiveCustomerConfigValue(final String customerId, final String key) throws NotFoundCustomerConfigException, OtherCustomerConfigException;
    Map<String, String> getEffectiveCustomerConfigs(final String customerId) throws NotFoundCustomerConfigException, OtherCustomerConfigException;
    Map<String, String> setEffectiveCustomerConfigs(final String customerId, final Map<String, String> configs) throws NotFoundCustomerConfigException, OtherCustomerConfigException;
    Map<String, String> getEffectiveValuesForAllCustomers(final String key) throws OtherCustomerConfigException;
    /**
     * Accepts any Collection of keys, whereas the older deleteKeysForCustomer takes a Set.
     */
    void deleteCustomerConfigValues(final String customerId, final Collection<String> keys) throws NotFoundCustomerConfigException, OtherCustomerConfigException;
    void createInventory(final String customerId, final String osEnvKey, final String region, final String deploymentName, final String regionCode) throws AlreadyExistsCustomerConfigException, OtherCustomerConfigException;
    void patchInventory(final String customerId, final String osEnvKey, final String region, final String deploymentName, final String regionCode) throws NotFoundCustomerConfigException, OtherCustomerConfigException;
    void deleteInventory(final String customerId) throws NotFoundCustomerConfigException, OtherCustomerConfigException;
    void setCustomerInstanceMapping(final String customerId, final String osEnvKey, final String region) throws NotFoundCustomerConfigException, OtherCustomerConfigException;
    /**
     * Declares only OtherCustomerConfigException, unlike setCustomerInstanceMapping, which also
     * declares NotFoundCustomerConfigException.
     */
    void deleteCustomerInstanceMapping(final String customerId) throws OtherCustomerConfigException;
    void createHostname(final String customerId, final String hostName, final String subDomain) throws AlreadyExistsCustomerConfigException, OtherCustomerConfigException;
    Optional<Instance> getInstanceNoCache(final String instance) throws OtherCustomerConfigException;
    Optional<DbRepGroup> getDbRepGroupNoCache(final String dbRepGroup) throws OtherCustomerConfigException;
    /**
     * Declares only OtherCustomerConfigException; the implementation turns a not-found outcome
     * into false instead.
     */
    boolean doesCustomerExist(final String customerId) throws OtherCustomerConfigException;
}
