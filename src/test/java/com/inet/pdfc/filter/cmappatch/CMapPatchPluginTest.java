/*
 * Checks the plug-in's annotation, icon and help entry, and what it registers for a given set of
 * loaded plug-in ids. Then it checks the Boolean switch's key, how the switch decides whether the
 * pre-analysis does anything, and how the accepted features follow the loaded plug-ins.
 */
package com.inet.pdfc.filter.cmappatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.inet.config.ConfigKey;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.pdfc.PDFCCorePlugin;
import com.inet.pdfc.generator.analysis.DocumentPreAnalyze;
import com.inet.pdfc.generator.analysis.DocumentPreAnalyzeFactory;
import com.inet.pdfc.generator.filter.ISortFilterFactory;
import com.inet.pdfc.model.FontInfo;
import com.inet.pdfc.model.Page;
import com.inet.pdfc.model.TextElement;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPluginManager;

class CMapPatchPluginTest {

    /**
     * Registers the extensions only, without help or init, so each test sees a manager for just
     * these plug-in ids.
     */
    private static ServerPluginManager load(String... plugins) {
        ServerPluginManager spm = new ServerPluginManager(plugins);
        new CMapPatchPlugin().registerExtension(spm);
        return spm;
    }

    @Test
    void loadPlugin() throws Exception {
        PluginInfo info = CMapPatchPlugin.class.getAnnotation(PluginInfo.class);
        assertEquals("filter.cmappatch", info.id());
        assertEquals("pdfc;ocr.tesseract", info.dependencies());
        assertEquals(48, ImageIO.read(getClass().getClassLoader().getResource(info.icon())).getWidth());

        HelpProviderContainer help = new HelpProviderContainer();
        new CMapPatchPlugin().registerHelp(help);
        assertEquals(2575, help.get(0).getHelpId());
        assertEquals("comparison", help.get(0).getCategory());

        ServerPluginManager spm = load("pdfc");
        assertEquals("CMAPPATCH", spm.get(ISortFilterFactory.class).get(0).getExtensionName());
        assertEquals(1, spm.get(DocumentPreAnalyzeFactory.class).size());
        // Without "pdfcserver" no configuration provider is registered; with it there is exactly
        // one.
        assertTrue(spm.get(ConfigStructureProvider.class).isEmpty());
        assertEquals(1, load("pdfc", "pdfcserver").get(ConfigStructureProvider.class).size());
    }

    @Test
    void switchFilter() {
        List<ConfigKey> keys = new ArrayList<>();
        // "pdfcserver" alone is enough for the provider to be registered.
        load("pdfcserver").get(ConfigStructureProvider.class).get(0).addConfigKeys(keys);
        assertEquals("pdfc.filter.CMAPPATCH", keys.get(0).getKey());
        assertEquals(Boolean.class, keys.get(0).getType());
        assertEquals("false", keys.get(0).getDefault());

        DocumentPreAnalyzeFactory factory = load().get(DocumentPreAnalyzeFactory.class).get(0);
        // A profile without the switch gives a step that is finished before any page, and its
        // analyze leaves both the codes and the mapping flag untouched.
        DocumentPreAnalyze off = factory.create(Map.of("other", "true")::get);
        Page page = new Page(595, 842);
        TextElement text = new TextElement(new FontInfo("ABCDEF+Serif", new Font("Serif", Font.PLAIN, 12), Map.of()), "!\"", 72, 100);
        page.getElementList().getList().add(text);
        assertTrue(off.isFinished());
        off.analyze(page, true, false);
        assertEquals("!\"", text.getText());
        assertFalse(text.hasUnicodeMapping());
        assertFalse(factory.create(Map.of("pdfc.filter.CMAPPATCH", "true")::get).isFinished());
    }

    @Test
    void negotiateFeatures() {
        // A profile that sets nothing.
        DocumentPreAnalyze preAnalyze = load().get(DocumentPreAnalyzeFactory.class).get(0).create(key -> null);
        assertEquals(List.of(CMapPatchPlugin.FEATURE_CMAP_PATCH), preAnalyze.getAcceptedPreAnalyzeFeatures());
        assertEquals(List.of(CMapPatchPlugin.FEATURE_CMAP_PATCH), preAnalyze.getProvidedPreAnalyzeFeatures());
        // Loading another manager with "analysis.language" changes the step made above: its
        // accepted features are read when asked, with language detection ahead of the CMap
        // feature.
        load("analysis.language");
        assertEquals(List.of(PDFCCorePlugin.FEATURE_LANGUAGE_DETECTION, CMapPatchPlugin.FEATURE_CMAP_PATCH),
            preAnalyze.getAcceptedPreAnalyzeFeatures());
    }
}
