/*
 * Adds the plug-in's Boolean switch, CMapPatchPlugin.FILTER_KEY, to the keys the configuration
 * collects; it is only registered when "pdfcserver" is loaded.
 */
package com.inet.pdfc.filter.cmappatch.structure;

import java.util.List;

import com.inet.config.ConfigKey;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.pdfc.filter.cmappatch.CMapPatchPlugin;

/**
 * Hands the filter's switch to the server's configuration.
 */
public class CMapPatchConfigStructureProvider implements ConfigStructureProvider {

    @Override
    public void addConfigKeys(List<ConfigKey> keys) {
        keys.add(CMapPatchPlugin.FILTER_KEY);
    }
}
