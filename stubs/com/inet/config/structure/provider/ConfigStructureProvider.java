// Stand-in for the server's configuration structure: a provider hands its settings to the configuration.
package com.inet.config.structure.provider;

import java.util.List;

import com.inet.config.ConfigKey;

public interface ConfigStructureProvider {
    void addConfigKeys(List<ConfigKey> keys);
}
