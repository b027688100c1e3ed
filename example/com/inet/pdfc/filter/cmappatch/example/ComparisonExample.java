/*
 * Runs the CMap patch plug-in outside the server: main sorts the arguments into plug-in ids,
 * profile settings and two document paths, loads the plug-in into a ServerPluginManager, then runs
 * the pre-analysis and the comparison pass over the two documents. Each pass reads both documents
 * afresh through load, which turns a line-based text format into pages of TextElements and
 * replaces the characters of subset-tagged fonts with made-up codes. The pre-analysis stores its
 * mappings in the session's properties and the sort filter reads them from there, so a session
 * must exist and preAnalyze must run first.
 */
package com.inet.pdfc.filter.cmappatch.example;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.inet.config.ConfigKey;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.pdfc.config.IProfile;
import com.inet.pdfc.filter.cmappatch.CMapPatchPlugin;
import com.inet.pdfc.generator.analysis.DocumentPreAnalyze;
import com.inet.pdfc.generator.analysis.DocumentPreAnalyzeFactory;
import com.inet.pdfc.generator.continuous.structure.StructureElement;
import com.inet.pdfc.generator.filter.ISortFilter;
import com.inet.pdfc.generator.filter.ISortFilterFactory;
import com.inet.pdfc.model.DrawableElement;
import com.inet.pdfc.model.FontInfo;
import com.inet.pdfc.model.Page;
import com.inet.pdfc.model.TextElement;
import com.inet.pdfc.thread.PdfcSession;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPluginManager;

/**
 * Plays the server's part: loads the plug-in, then runs the pre-analysis and the comparison pass on two documents.
 * Usage: [--plugins ID,ID...] [KEY=VALUE...] FIRST SECOND
 */
public class ComparisonExample {

    /** A font name with a subset tag is embedded without a ToUnicode map. */
    private static final Pattern SUBSET_TAG = Pattern.compile("[A-Z]{6}\\+");

    /**
     * Arguments are read in order: "--plugins" with a value after it adds ids, any argument
     * holding "=" becomes a setting, and all others are documents. For example, "--plugins x a=b
     * one.txt two.txt" loads pdfc, ocr.tesseract and x, sets a to b and compares the two files.
     */
    public static void main(String[] args) throws IOException {
        List<String> plugins = new ArrayList<>(List.of("pdfc", "ocr.tesseract"));
        Properties settings = new Properties();
        List<Path> documents = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            // A "--plugins" given as the last argument fails this check and, holding no "=", is
            // taken as a document path.
            if (args[i].equals("--plugins") && i + 1 < args.length) {
                plugins.addAll(List.of(args[++i].split(",")));
            } else if (args[i].contains("=")) {
                // The limit of two keeps any later "=" in the value: "k=a=b" sets k to "a=b".
                String[] setting = args[i].split("=", 2);
                settings.setProperty(setting[0], setting[1]);
            } else {
                documents.add(Path.of(args[i]));
            }
        }
        if (documents.size() != 2) {
            System.err.println("usage: [--plugins ID,ID...] [KEY=VALUE...] FIRST SECOND");
            System.exit(2);
        }
        ServerPluginManager spm = loadPlugin(plugins.toArray(new String[0]));
        // Keys that were never set give null from Properties.getProperty, which is what IProfile
        // returns for an unset setting.
        IProfile profile = settings::getProperty;
        // The session must exist before either pass reads or writes its properties.
        new PdfcSession();
        preAnalyze(spm, profile, documents.get(0), documents.get(1));
        compare(spm, profile, documents.get(0), documents.get(1));
    }

    /**
     * Loads the plug-in into a server with these plug-ins loaded, and prints what it registers.
     */
    public static ServerPluginManager loadPlugin(String... loadedPlugins) throws IOException {
        PluginInfo info = CMapPatchPlugin.class.getAnnotation(PluginInfo.class);
        System.out.println("plug-in " + info.id() + " " + info.version() + ", needs " + info.dependencies());
        // A missing icon resource gives a null stream, and ImageIO.read throws
        // IllegalArgumentException on a null stream.
        try (InputStream icon = CMapPatchPlugin.class.getClassLoader().getResourceAsStream(info.icon())) {
            BufferedImage image = ImageIO.read(icon);
            System.out.println("icon " + info.icon() + " " + image.getWidth() + "x" + image.getHeight());
        }
        // What gets registered depends on these ids: the configuration provider is only registered
        // when "pdfcserver" is among them, so with the defaults of main no setting is printed
        // below.
        ServerPluginManager spm = new ServerPluginManager(loadedPlugins);
        HelpProviderContainer help = new HelpProviderContainer();
        CMapPatchPlugin plugin = new CMapPatchPlugin();
        plugin.registerHelp(help);
        plugin.registerExtension(spm);
        plugin.init(spm);
        help.forEach(h -> System.out.println("help " + h.getHelpId() + " under " + h.getCategory()));
        spm.get(ISortFilterFactory.class).forEach(f -> System.out.println("sort filter " + f.getExtensionName()));
        System.out.println("pre-analysis factories: " + spm.get(DocumentPreAnalyzeFactory.class).size());
        List<ConfigKey> keys = new ArrayList<>();
        // Each provider adds its keys to the shared list; this plug-in adds
        // "pdfc.filter.CMAPPATCH" of type Boolean with default "false".
        spm.get(ConfigStructureProvider.class).forEach(provider -> provider.addConfigKeys(keys));
        keys.forEach(key -> System.out.println("setting " + key.getKey() + " (" + key.getType().getSimpleName()
            + ", default " + key.getDefault() + ")"));
        return spm;
    }

    /**
     * Runs the registered pre-analysis over both documents, the first before the second.
     * @return the pages of both documents as the pre-analysis left them
     */
    public static List<List<Page>> preAnalyze(ServerPluginManager spm, IProfile profile, Path first, Path second)
        throws IOException {
        // Takes the first registered factory, so the plug-in must have registered one; an empty
        // list makes get(0) throw IndexOutOfBoundsException.
        DocumentPreAnalyze preAnalyze = spm.get(DocumentPreAnalyzeFactory.class).get(0).create(profile);
        System.out.println("pre-analysis accepts " + preAnalyze.getAcceptedPreAnalyzeFeatures() + ", provides "
            + preAnalyze.getProvidedPreAnalyzeFeatures());
        // Both documents are read in full first, because the page totals must be set before any
        // page is analyzed.
        List<List<Page>> documents = List.of(load(first), load(second));
        for (int d = 0; d < 2; d++) {
            preAnalyze.setTotalPages(documents.get(d).size(), d == 0);
        }
        for (int d = 0; d < 2; d++) {
            List<Page> pages = documents.get(d);
            // The step may finish early and skip the remaining pages. Unless the profile sets
            // pdfc.filter.CMAPPATCH to "true", it is finished from the start and no page is looked
            // at. hasMorePage is false only for the last page of each document: three pages give
            // true, true, false.
            for (int i = 0; i < pages.size() && !preAnalyze.isFinished(); i++) {
                preAnalyze.analyze(pages.get(i), d == 0, i + 1 < pages.size());
            }
        }
        return documents;
    }

    /**
     * Runs the sort filter named by the plug-in over fresh pages of both documents and prints their text.
     * @return the pages of both documents as the filter left them
     */
    public static List<List<Page>> compare(ServerPluginManager spm, IProfile profile, Path first, Path second)
        throws IOException {
        ISortFilter filter = spm.get(ISortFilterFactory.class).stream()
            .filter(f -> f.getExtensionName().equals(CMapPatchPlugin.EXTENSION_NAME)).findFirst().orElseThrow()
            .create(profile);
        // These are fresh copies, so the filter starts from the codes again and decodes them with
        // the mappings the pre-analysis stored in the session, not from the pages preAnalyze
        // returned.
        List<List<Page>> documents = List.of(load(first), load(second));
        for (int d = 0; d < 2; d++) {
            List<Page> pages = documents.get(d);
            for (int i = 0; i < pages.size(); i++) {
                Page page = pages.get(i);
                List<DrawableElement> elements = page.getElementList().getList();
                // analyze runs before sortOrFilterPage for each page. Pages are numbered from 0
                // here, the size is cut to whole points (595 by 842 for pages from load), and true
                // marks the first document.
                filter.analyze(i, new Dimension((int)page.getWidth(), (int)page.getHeight()), elements, d == 0);
                // No difference groups exist yet, so an empty list is passed. The returned list is
                // only printed; the pages returned at the end show just the changes the filter
                // made to the elements themselves.
                elements = filter.sortOrFilterPage(i, elements, d == 0, new ArrayList<>());
                System.out.println((d == 0 ? "first" : "second") + " document, page " + (i + 1) + ":");
                // Structure elements are flattened first; the cast holds because load adds nothing
                // but TextElements.
                for (DrawableElement element : StructureElement.unpack(elements)) {
                    TextElement text = (TextElement)element;
                    System.out.println("  " + text.getFontInfo().getFontName() + ": " + text.getText());
                }
            }
        }
        return documents;
    }

    /**
     * Reads a document: a line "page" starts a page, every other line is "FONT SIZE X Y TEXT". A font with a subset
     * tag gets for each new character the next code from '!' on.
     */
    public static List<Page> load(Path file) throws IOException {
        List<Page> pages = new ArrayList<>();
        // Codes are kept per full font name, tag included, across all pages of one file. Each call
        // starts with empty maps, so the two documents can give the same character different
        // codes.
        Map<String, Map<Character, Character>> codesByFont = new HashMap<>();
        Map<String, Map<Character, Character>> glyphsByFont = new HashMap<>();
        for (String line : Files.readAllLines(file)) {
            // A text line before the first "page" line has no page to go to and makes
            // pages.get(-1) throw.
            if (line.strip().equals("page")) {
                pages.add(new Page(595, 842));
            } else if (!line.isBlank()) {
                // Splitting into at most five parts lets the text keep its spaces; a line with
                // fewer than five parts throws ArrayIndexOutOfBoundsException below.
                String[] parts = line.strip().split(" ", 5);
                String fontName = parts[0];
                // lookingAt needs the tag at the very start: "ABCDEF+Serif" is embedded, and its
                // AWT font is "Serif", the name after the seven tag characters.
                boolean embedded = SUBSET_TAG.matcher(fontName).lookingAt();
                Font font = new Font(embedded ? fontName.substring(7) : fontName, Font.PLAIN, 1)
                    .deriveFont(Float.parseFloat(parts[1]));
                Map<Character, Character> codes = codesByFont.computeIfAbsent(fontName, f -> new HashMap<>());
                Map<Character, Character> glyphs = glyphsByFont.computeIfAbsent(fontName, f -> new HashMap<>());
                StringBuilder label = new StringBuilder();
                for (char c : parts[4].toCharArray()) {
                    if (embedded && !codes.containsKey(c)) {
                        // Codes are handed out in order of first use: "hello" in a new tagged font
                        // gives h='!', e='"', l='#', o='$' and the label !"##$.
                        char code = (char)('!' + codes.size());
                        codes.put(c, code);
                        glyphs.put(code, c);
                    }
                    label.append(codes.getOrDefault(c, c));
                }
                pages.get(pages.size() - 1).getElementList().getList().add(new TextElement(
                    new FontInfo(fontName, font, glyphs), label.toString(), Double.parseDouble(parts[2]),
                    Double.parseDouble(parts[3])));
            }
        }
        return pages;
    }
}
