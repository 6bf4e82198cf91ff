/*
 * Implements CustomerConfigClient by turning each call into a one-shot command object, built from
 * its arguments and the shared factory, and then running it. The older, mostly deprecated methods
 * run callFailSafe and hand back its boolean, map or object. Their replacements from
 * CustomerConfigClientNew run callFailFast and let the declared NotFound, AlreadyExists and Other
 * exceptions reach the caller. Writes that change a customer's values end with a reload of that
 * customer's configs through the NoCache path, and the reload's result is discarded. The nested
 * Util class exposes that reload on its own.
 */
package com.quabelor.customerconfig.client;

import com.quabelor.customerconfig.client.command.CreateHostnameCommand;
import com.quabelor.customerconfig.client.command.DeleteCustomerCommand;
import com.quabelor.customerconfig.client.command.DeleteCustomerToInstanceMappingCommand;
import com.quabelor.customerconfig.client.command.DeleteHostnameCommand;
import com.quabelor.customerconfig.client.command.DeleteKeysForCustomerCommand;
import com.quabelor.customerconfig.client.command.GetCustomerInstanceCommand;
import com.quabelor.customerconfig.client.command.GetCustomerSummariesCommand;
import com.quabelor.customerconfig.client.command.GetCustomerSummariesLastUpdatedCommand;
import com.quabelor.customerconfig.client.command.GetDbRepGroupCommand;
import com.quabelor.customerconfig.client.command.GetEffectiveCustomerConfigsCommand;
import com.quabelor.customerconfig.client.command.GetHostnamesCommand;
import com.quabelor.customerconfig.client.command.GetInstanceCommand;
import com.quabelor.customerconfig.client.command.GetValuesForAllCustomersCommand;
import com.quabelor.customerconfig.client.command.HostnamePrefixCommand;
import com.quabelor.customerconfig.client.command.MapCustomerToInstanceCommand;
import com.quabelor.customerconfig.client.command.RegisterNewCustomerCommand;
import com.quabelor.customerconfig.client.command.SetEffectiveCustomerConfigsCommand;
import com.quabelor.customerconfig.client.command.UpdateHostnamePrefixCommand;
import com.quabelor.customerconfig.client.command.UpdateInventoryCommand;
import com.quabelor.customerconfig.client.command.XmCustomerHostnameItem;
import com.quabelor.customerconfig.client.command.XmCustomerInstance;
import com.quabelor.customerconfig.client.constants.Presence;
import com.quabelor.customerconfig.client.domain.HostnamePrefixStatus;
import com.quabelor.customerconfig.client.domain.Instance;
import com.quabelor.customerconfig.client.domain.customer.CustomerSummary;
import com.quabelor.customerconfig.client.domain.dbrepgroup.DbRepGroup;
import com.quabelor.customerconfig.client.exceptions.AlreadyExistsCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.NotFoundCustomerConfigException;
import com.quabelor.customerconfig.client.exceptions.OtherCustomerConfigException;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CustomerConfigClientImpl implements CustomerConfigClient {
    
    /**
     * Built once in the constructor and passed to every command, so all calls on one client share
     * it and the properties it was made from.
     */
    private final CustomerConfigClientRestTemplateFactory factory;

    /**
     * Each client instance owns its own factory, made from the given properties.
     */
    public CustomerConfigClientImpl(final CustomerConfigClientProperties properties) {
        this.factory = new CustomerConfigClientRestTemplateFactory(properties);
    }

    @Deprecated
    @Override
    public Optional<String> getValueForCustomer(final String customerId, final String key) {
        // Reads the customer's whole map through the fail-safe path and picks one key. The
        // Optional is empty when the key is absent or maps to null; for example, the map {a=1}
        // with key b gives Optional.empty().
        return Optional.ofNullable(getAllValuesForCustomer(customerId).get(key));
    }

    @Deprecated
    @Override
    public Map<String, String> getAllValuesForCustomer(final String customerId) {
        // Passing true selects the cached lookup, the opposite of getAllValuesForCustomerNoCache
        // below.
        GetEffectiveCustomerConfigsCommand command = new GetEffectiveCustomerConfigsCommand(customerId, true, this.factory);
        return command.callFailSafe();
    }

    @Deprecated
    private Map<String, String> getAllValuesForCustomerNoCache(final String customerId) {
        // Used only after successful fail-safe writes, in setValuesForCustomer and
        // deleteKeysForCustomer, and both callers ignore the returned map.
        GetEffectiveCustomerConfigsCommand command = new GetEffectiveCustomerConfigsCommand(customerId, false, this.factory);
        return command.callFailSafe();
    }

    @Override
    public Optional<String> getEffectiveCustomerConfigValue(final String customerId, final String key) throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        // Unlike getValueForCustomer, a failed read surfaces as one of the declared exceptions
        // rather than a fail-safe result. Only an absent or null-valued key gives an empty
        // Optional.
        return Optional.ofNullable(getEffectiveCustomerConfigs(customerId).get(key));
    }

    @Override
    public Map<String, String> getEffectiveCustomerConfigs(final String customerId) throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        GetEffectiveCustomerConfigsCommand command = new GetEffectiveCustomerConfigsCommand(customerId, true, this.factory);
        return command.callFailFast();
    }

    private Map<String, String> getEffectiveCustomerConfigsNoCache(final String customerId) throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        // Called after the writes in setEffectiveCustomerConfigs and deleteCustomerConfigValues,
        // which both discard the map. Its exceptions still propagate to them.
        GetEffectiveCustomerConfigsCommand command = new GetEffectiveCustomerConfigsCommand(customerId, false, this.factory);
        return command.callFailFast();
    }

    @Override
    public Map<String, String> setEffectiveCustomerConfigs(final String customerId, final Map<String, String> configs) throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        SetEffectiveCustomerConfigsCommand command = new SetEffectiveCustomerConfigsCommand(customerId, configs, this.factory);
        final Map<String, String> result = command.callFailFast();
        // The write runs first, and its map is what the caller receives; this uncached reload
        // comes after, and its map is dropped. If the reload throws, the exception reaches the
        // caller even though the write has already completed.
        getEffectiveCustomerConfigsNoCache(customerId);
        return result;
    }

    @Deprecated
    @Override
    public boolean setValueForCustomer(final String customerId, final String key, final String value) {
        // Wraps the single pair in an immutable one-element list, so the bulk setter performs both
        // the write and the success-gated reload.
        List<Map.Entry<String, String>> keyValuePairs = Collections.singletonList(new AbstractMap.SimpleEntry<>(key, value));
        return setValuesForCustomer(customerId, keyValuePairs);
    }

    @Override
    public Map<String, String> getValuesForAllCustomers(final String key) {
        GetValuesForAllCustomersCommand command = new GetValuesForAllCustomersCommand(key, this.factory);
        return command.callFailSafe();
    }

    @Override
    public Map<String, String> getEffectiveValuesForAllCustomers(final String key) throws OtherCustomerConfigException {
        // Builds the same command as getValuesForAllCustomers and differs only in call mode, so a
        // failure raises OtherCustomerConfigException instead of yielding a fail-safe result.
        GetValuesForAllCustomersCommand command = new GetValuesForAllCustomersCommand(key, this.factory);
        return command.callFailFast();
    }

    @Override
    public boolean registerNewCustomer(final String customerId, final String osEnvKey, final String region,
                                       final String deploymentName, final String regionCode) {
        RegisterNewCustomerCommand command = new RegisterNewCustomerCommand(customerId, osEnvKey, region, deploymentName, regionCode, this.factory);
        return command.callFailSafe();
    }

    @Override
    public void createInventory(final String customerId, final String osEnvKey, final String region,
                                final String deploymentName, final String regionCode) throws AlreadyExistsCustomerConfigException, OtherCustomerConfigException {
        RegisterNewCustomerCommand command = new RegisterNewCustomerCommand(customerId, osEnvKey, region, deploymentName, regionCode, this.factory);
        // Builds the same command as registerNewCustomer, but discards the fail-fast result and
        // lets AlreadyExistsCustomerConfigException or OtherCustomerConfigException reach the
        // caller.
        command.callFailFast();
    }

    @Override
    public boolean deleteCustomer(String customerId) {
        DeleteCustomerCommand command = new DeleteCustomerCommand(customerId, this.factory);
        return command.callFailSafe();
    }

    @Override
    public void deleteInventory(final String customerId) throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        DeleteCustomerCommand command = new DeleteCustomerCommand(customerId, this.factory);
        command.callFailFast();
    }

    @Deprecated
    @Override
    public boolean setValuesForCustomer(String customerId, List<Map.Entry<String, String>> keyValuePairs) {
        SetEffectiveCustomerConfigsCommand command = new SetEffectiveCustomerConfigsCommand(customerId, keyValuePairs, this.factory);
        final boolean result = command.callFailSafe();
        // The reload runs only when the write reports true, and its map is discarded. A false
        // result skips the reload and is returned unchanged.
        if (result) {
            getAllValuesForCustomerNoCache(customerId);
        }
        return result;
    }

    @Override
    public boolean updateInventory(String customerId, String osEnvKey, String region, String deploymentName, String regionCode) {
        UpdateInventoryCommand command = new UpdateInventoryCommand(customerId, osEnvKey, region, deploymentName, regionCode, this.factory);
        return command.callFailSafe();
    }

    @Override
    public void patchInventory(final String customerId, final String osEnvKey, final String region,
                               final String deploymentName, final String regionCode) throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        UpdateInventoryCommand command = new UpdateInventoryCommand(customerId, osEnvKey, region, deploymentName, regionCode, this.factory);
        command.callFailFast();
    }

    @Override
    public boolean deleteKeyForCustomer(String customerId, String key) {
        // For example, key "x" becomes the immutable set {x}, so the deletion and its reload
        // follow deleteKeysForCustomer.
        return deleteKeysForCustomer(customerId, Collections.singleton(key));
    }

    @Override
    public boolean deleteKeysForCustomer(final String customerId, Set<String> keys) {
        DeleteKeysForCustomerCommand command = new DeleteKeysForCustomerCommand(customerId, keys, this.factory);
        final boolean result = command.callFailSafe();
        // Uses the same success-gated, result-discarding reload as setValuesForCustomer.
        if (result) {
            getAllValuesForCustomerNoCache(customerId);
        }
        return result;
    }

    @Override
    public void deleteCustomerConfigValues(final String customerId, final Collection<String> keys) throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        DeleteKeysForCustomerCommand command = new DeleteKeysForCustomerCommand(customerId, keys, this.factory);
        command.callFailFast();
        // Unlike deleteKeysForCustomer, this reload is not gated on a result. It runs whenever
        // callFailFast returns without throwing, and its own exceptions propagate.
        getEffectiveCustomerConfigsNoCache(customerId);
    }

    @Override
    public boolean mapCustomerToInstance(String customerId, String deploymentName, String region) {
        MapCustomerToInstanceCommand command = new MapCustomerToInstanceCommand(customerId, deploymentName, region, this.factory);
        return command.callFailSafe();
    }

    @Override
    public void setCustomerInstanceMapping(final String customerId, final String osEnvKey,
                                           final String region) throws NotFoundCustomerConfigException, OtherCustomerConfigException {
        MapCustomerToInstanceCommand command = new MapCustomerToInstanceCommand(customerId, osEnvKey, region, this.factory);
        command.callFailFast();
    }

    @Override
    public boolean deleteCustomerToInstanceMapping(String customerId) {
        DeleteCustomerToInstanceMappingCommand command = new DeleteCustomerToInstanceMappingCommand(customerId, this.factory);
        return command.callFailSafe();
    }

    @Override
    public void deleteCustomerInstanceMapping(final String customerId) throws OtherCustomerConfigException {
        DeleteCustomerToInstanceMappingCommand command = new DeleteCustomerToInstanceMappingCommand(customerId, this.factory);
        command.callFailFast();
    }

    @Override
    public boolean createHostname(final String customerId, final String hostName, final String subDomain,
                                  final String domain) {
        CreateHostnameCommand command = new CreateHostnameCommand(customerId, hostName, subDomain, this.factory);
        return command.callFailSafe();
    }

    @Override
    public void createHostname(final String customerId, final String hostName,
                               final String subDomain) throws AlreadyExistsCustomerConfigException, OtherCustomerConfigException {
        CreateHostnameCommand command = new CreateHostnameCommand(customerId, hostName, subDomain, this.factory);
        command.callFailFast();
    }

    @Override
    public boolean deleteHostname(final String hostName) {
        DeleteHostnameCommand command = new DeleteHostnameCommand(hostName, this.factory);
        // This method and the three that follow use call() rather than either callFailSafe or
        // callFailFast, and they declare no checked exceptions.
        return command.call();
    }

    @Override
    public boolean updateHostnamePrefix(String oldPrefix, String newPrefix) {
        UpdateHostnamePrefixCommand command = new UpdateHostnamePrefixCommand(oldPrefix, newPrefix, this.factory);
        return command.call();
    }

    @Override
    public HostnamePrefixStatus getHostnamePrefixStatus(String prefix) {
        HostnamePrefixCommand command = new HostnamePrefixCommand(prefix, this.factory);
        return command.call();
    }

    @Override
    public XmCustomerInstance getCustomerInstance(final String customerId, final String hostName) {
        // The command takes the hostname before the customer id, the reverse of this method's
        // parameter order. This three-argument form passes no cache flag, unlike the four-argument
        // form used in doesCustomerExist.
        GetCustomerInstanceCommand command = new GetCustomerInstanceCommand(hostName, customerId, this.factory);
        return command.callFailSafe();
    }

    @Override
    public List<XmCustomerHostnameItem> getHostnames() {
        final GetHostnamesCommand command = new GetHostnamesCommand(this.factory);
        return command.call();
    }

    private List<CustomerSummary> getCustomerSummariesExpanded(final boolean useCache) {
        // Both Presence arguments are EXPANDED; only the cache flag differs between the two public
        // summary methods.
        GetCustomerSummariesCommand command = new GetCustomerSummariesCommand(Presence.EXPANDED, Presence.EXPANDED, useCache, this.factory);
        return command.call();
    }

    @Override
    public List<CustomerSummary> getCustomerSummaries() {
        return getCustomerSummariesExpanded(true);
    }

    @Override
    public List<CustomerSummary> getCustomerSummariesNoCache() {
        return getCustomerSummariesExpanded(false);
    }

    @Override
    public long getCustomerSummariesLastUpdatedNoCache() {
        // The command is built and run inline, and unlike the summary list calls, no cache flag is
        // passed.
        return new GetCustomerSummariesLastUpdatedCommand(factory).call();
    }

    @Override
	public Optional<Instance> getInstanceNoCache(String instance) throws OtherCustomerConfigException {
    	GetInstanceCommand command = new GetInstanceCommand(instance, this.factory);
        return command.call();
	}

	@Override
	public Optional<DbRepGroup> getDbRepGroupNoCache(String dbRepGroup) throws OtherCustomerConfigException {
		GetDbRepGroupCommand command = new GetDbRepGroupCommand(dbRepGroup, this.factory);
        return command.call();
	}

	@Override
	public boolean doesCustomerExist(String customerId) throws OtherCustomerConfigException {
		try {
            // The hostname is null, so the customer id selects the lookup, and false bypasses
            // the cache. Only NotFoundCustomerConfigException means "does not exist". Any
            // other failure propagates as OtherCustomerConfigException rather than returning
            // false.
            new GetCustomerInstanceCommand(null, customerId, false, this.factory).callFailFast();
            return true;
		} 
        catch (NotFoundCustomerConfigException e) {
			// Reached only when callFailFast throws NotFoundCustomerConfigException. Any other
			// exception leaves the method unhandled.
			return false;
		}
	}
	
	// Reloads a customer's effective configs without the cache, refreshing the cached copy.
	public class Util {
    	
		/**
		 * Util is an inner, non-static class, so it needs an enclosing client, created as
		 * client.new Util(), and it reuses that client's factory. The map from callFailFast is
		 * dropped; only its exceptions reach the caller.
		 */
		public void resetCacheEffectiveCustomerConfigs(String customerId) throws NotFoundCustomerConfigException, OtherCustomerConfigException {
			new GetEffectiveCustomerConfigsCommand(customerId, false, CustomerConfigClientImpl.this.factory).callFailFast();
		}

	}
    
}
