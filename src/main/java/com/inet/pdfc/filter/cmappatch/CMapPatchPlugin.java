/*
 * Registers CMapFilter in two roles. As a sort filter it is built from the class by
 * SortFilterFactoryBase under EXTENSION_NAME. As a document pre-analyzer each request builds a new
 * filter with the given profile. The configuration structure is added only when the server plugin
 * is loaded. The constants supply the shared logger, the extension key, the on/off setting and the
 * feature key the filter uses.
 */
package com.inet.pdfc.filter.cmappatch;

import com.inet.config.ConfigKey;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.pdfc.filter.cmappatch.structure.CMapPatchConfigStructureProvider;
import com.inet.pdfc.generator.analysis.DocumentPreAnalyzeFactory;
import com.inet.pdfc.generator.analysis.FeatureKey;
import com.inet.pdfc.generator.filter.ISortFilterFactory;
import com.inet.pdfc.generator.filter.SortFilterFactoryBase;
import com.inet.permissions.Permission;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;

/**
 * Plugin that registers the CMAP patch filter, which deduces missing unicode mappings of fonts with OCR.
 */
@PluginInfo(id = "filter.cmappatch",
    dependencies = "pdfc;ocr.tesseract",
    optionalDependencies = "pdfcserver;help",
    group = "pdfc.filter;comparisons;pdfc.ocr",
    version = "24.4.338",
    icon = "com/inet/pdfc/filter/cmappatch/structure/filter_mapping_48.png")
public class CMapPatchPlugin implements ServerPlugin {

    /** The Logger for this plugin. */
    public static final Logger LOGGER = LogManager.getLogger("ComparisonFilter");

    /** The key used by the filter plug-in. */
    public static final String EXTENSION_NAME = "CMAPPATCH";

    /** Activate/deactivate filter-function.*/
    public static final ConfigKey FILTER_KEY =
        new ConfigKey("pdfc.filter." + EXTENSION_NAME, Boolean.FALSE.toString(), Boolean.class);

    /** feature, that there is a cmap stream to patch. */
    public static final FeatureKey FEATURE_CMAP_PATCH = new FeatureKey("cmap.patch");

    @Override
    public void registerHelp(HelpProviderContainer helpContainer) {
        // The anonymous subclass adds no behavior to the help provider.
        helpContainer.add(new HelpProviderImpl("comparison", 2575, (Permission)null) {
            // empty
        });
    }

    @Override
    public void registerExtension(@SuppressWarnings("rawtypes") ServerPluginManager spm) {
        spm.register(ISortFilterFactory.class, new SortFilterFactoryBase(EXTENSION_NAME, CMapFilter.class));
        // Each call creates its own filter, so learned mappings held in instance fields are not
        // shared between calls.
        spm.register(DocumentPreAnalyzeFactory.class, profile -> {
            CMapFilter cMapPdfcFilter = new CMapFilter();
            cMapPdfcFilter.setProfile(profile);
            return cMapPdfcFilter;
        });
        // The server plugin is only an optional dependency, so the structure provider is
        // registered only when it is present.
        if (spm.isPluginLoaded("pdfcserver")) {
            spm.register(ConfigStructureProvider.class, new CMapPatchConfigStructureProvider());
        }
    }

    @Override
    public void init(@SuppressWarnings("rawtypes") ServerPluginManager spm) {
        //nothing to do for init
    }

    @Override
    public void reset() {
        // nothing to do
    }

    @Override
    public void restart() {
        // nothing to do
    }
}
