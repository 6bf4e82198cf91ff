/*
 * Declares the public client contract for customer configuration. It inherits the
 * exception-declaring operations of CustomerConfigClientNew and adds older calls, most marked
 * deprecated. Those calls report their outcome through a boolean, an Optional or a plain value and
 * declare no checked exceptions. It also adds hostname and customer summary lookups.
 */
package com.quabelor.customerconfig.client;

import com.quabelor.customerconfig.client.command.XmCustomerHostnameItem;
import com.quabelor.customerconfig.client.command.XmCustomerInstance;
import com.quabelor.customerconfig.client.domain.HostnamePrefixStatus;
import com.quabelor.customerconfig.client.domain.customer.CustomerSummary;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface CustomerConfigClient extends CustomerConfigClientNew {
    /**
     * The Optional is empty when the key has no value, and no checked exception is declared,
     * unlike the inherited getEffectiveCustomerConfigValue.
     */
    @Deprecated
    Optional<String> getValueForCustomer(String customerId, String key);

    @Deprecated
    Map<String, String> getAllValuesForCustomer(final String customerId);

    @Deprecated
    boolean setValueForCustomer(String customerId, String key, String value);

    @Deprecated
    boolean setValuesForCustomer(String customerId, List<Map.Entry<String, String>> keyValuePairs);

    @Deprecated
    Map<String, String> getValuesForAllCustomers(final String key);

    @Deprecated
    boolean updateInventory(String customerId, String osEnvKey, String region, String deploymentName, String regionCode);

    @Deprecated
    boolean deleteKeyForCustomer(String customerId, String key);

    @Deprecated
    boolean deleteKeysForCustomer(String customerId, Set<String> keys);

    @Deprecated
    boolean registerNewCustomer(String customerId, String osEnvKey, String region, String deploymentName, String regionCode);
    
    @Deprecated
    boolean deleteCustomer(String customerId);

    @Deprecated
    boolean mapCustomerToInstance(String customerId, String deploymentName, String region);

    @Deprecated
    boolean deleteCustomerToInstanceMapping(final String customerId);

    @Deprecated
    boolean createHostname(String customerId, String hostname, String subDomain, String domain);

    /**
     * This call and the next three hostname calls carry no deprecation mark, and the inherited
     * contract declares no exception-based counterpart for them.
     */
    boolean deleteHostname(String hostname);

    boolean updateHostnamePrefix(String oldPrefix, String newPrefix);

    HostnamePrefixStatus getHostnamePrefixStatus(String prefix);

    XmCustomerInstance getCustomerInstance(String customerId, String hostName);

    @Deprecated
    List<XmCustomerHostnameItem> getHostnames();
    
    List<CustomerSummary> getCustomerSummaries();

    /**
     * Gives the same list type as getCustomerSummaries but with the cache flag off; the following
     * long-valued call likewise declares no checked exception.
     */
    List<CustomerSummary> getCustomerSummariesNoCache();

    long getCustomerSummariesLastUpdatedNoCache();
}
