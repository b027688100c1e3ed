/*
 * Replaces the text of text elements whose fonts lack a unicode mapping, using OCR words that
 * cover the same area. In the pre-analysis pass, analyze(Page...) collects the unmapped elements
 * of each page and learnMappings matches them against OCR words. It feeds each pair to one
 * CMapPatcher per font and rewrites the elements. After the last page it stores every font's
 * mapping as JSON in the session properties, under the document flag followed by the font name. In
 * the comparison pass, analyze(int, ...) loads those mappings through loadMapping and rewrites the
 * unmapped elements the same way.
 */
package com.inet.pdfc.filter.cmappatch;

import com.inet.annotations.InternalApi;
import com.inet.lib.json.Json;
import com.inet.pdfc.PDFCCorePlugin;
import com.inet.pdfc.config.IProfile;
import com.inet.pdfc.generator.analysis.DocumentPreAnalyze;
import com.inet.pdfc.generator.analysis.FeatureKey;
import com.inet.pdfc.generator.continuous.structure.StructureElement;
import com.inet.pdfc.generator.filter.ISortFilter;
import com.inet.pdfc.generator.message.HighlightData;
import com.inet.pdfc.generator.model.CompareDiffGroup;
import com.inet.pdfc.model.DrawableElement;
import com.inet.pdfc.model.Page;
import com.inet.pdfc.model.TextElement;
import com.inet.pdfc.ocr.OcrAnalyseFilterBase;
import com.inet.pdfc.ocr.OcrWord;
import com.inet.pdfc.plugin.interfaces.DocumentFactory;
import com.inet.pdfc.thread.PdfcSession;
import com.inet.pdfc.util.FilteredGraphics;
import com.inet.pdfc.util.OCRGraphicsFilter;
import com.inet.plugin.ServerPluginManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This Filter attempts to fix missing ToUnicode maps in the CMAP.
 */
@InternalApi
public class CMapFilter extends OcrAnalyseFilterBase implements DocumentPreAnalyze, ISortFilter {

    /**
     * Mappings per font name, filled by learnMappings and loadMapping and read by applyMapping and
     * by the storing step at the end of pre-analysis.
     */
    private HashMap<String, CharactersMapping> mappings = new HashMap<>();
    /**
     * One patcher per font, created together with a new mapping in learnMappings and writing into
     * that same CharactersMapping instance.
     */
    private HashMap<String, CMapPatcher> mappingUpdaters = new HashMap<>();

    /**
     * Returns the cached mapping, or else parses it from the session property whose key is the
     * flag text followed by the font name, e.g. "true" and "F1" give "trueF1"; returns null when
     * neither exists.
     */
    private CharactersMapping loadMapping(String fontName, boolean first) {
        CharactersMapping mapping = mappings.get(fontName);
        if (mapping == null) {
            String mappingsJSON = PdfcSession.getSession().getSessionProperties()
                .getProperty(first + fontName);
            if (mappingsJSON != null) {
                mapping = new Json().fromJson(mappingsJSON, CharactersMapping.class);
                // Caching means later elements of the same font do not parse the JSON again.
                mappings.put(fontName, mapping);
            }
        }
        return mapping;
    }

    @Override
    public void setTotalPages(int totalPages, boolean first) {
        //Nothing to do here
    }

    /**
     * Reports completion as soon as the base class marks this filter inactive, which makes both
     * analyze methods return at once.
     */
    @Override
    public boolean isFinished() {
        return !isActive();
    }

    @Override
    public void analyze(Page page, boolean firstDoc, boolean hasMorePage) {

        if (isFinished()) {
            return;
        }

        // Structure elements are unpacked so that text nested inside them is checked as well.
        List<DrawableElement> listUnpacked = StructureElement.unpack(page.getElementList().getList());
        List<TextElement> unmappedTextElements = new ArrayList<>();
        for (DrawableElement origElement : listUnpacked) {
            if (origElement instanceof TextElement && !((TextElement)origElement).hasUnicodeMapping()) {
                unmappedTextElements.add((TextElement)origElement);
            }
        }

        if (!unmappedTextElements.isEmpty()) {
            BufferedImage image = new BufferedImage((int)page.getWidth(), (int)page.getHeight(),
                BufferedImage.TYPE_BYTE_BINARY);
            Graphics g = image.getGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            FilteredGraphics filteredGraphics = new FilteredGraphics((Graphics2D)g, image.getWidth(), image.getHeight());
            filteredGraphics.setAllowedBackgroundPageImage(false);
            filteredGraphics.setAllowedFilledRectangle(false);
            filteredGraphics.setAllowedImage(true);
            page.renderPage(filteredGraphics, new Rectangle2D.Double(0, 0, image.getWidth(), image.getHeight()));

            // Learning runs only for pages that have at least one element without unicode mapping.
            learnMappings(unmappedTextElements, firstDoc, page);
        }

        // Mappings are stored only after the last page, so every page of the document adds to them
        // before they are written.
        if (hasMorePage) {
            return;
        }

        // The key is the document flag plus the font name, the same key loadMapping reads in the
        // comparison pass.
        for (String fontName : mappings.keySet()) {
            PdfcSession.getSession().getSessionProperties().setProperty(firstDoc + fontName,
                new Json().toJson(mappings.get(fontName)));
        }
        logMappings();
    }

    @Override
    public Set<DocumentFactory.FEATURE> getRequiredFeatures() {
        return null; //No features are needed
    }

    /**
     * Comparison pass: each still unmapped text element gets the stored mapping of its font, for
     * the first or second document as isOrigin says.
     */
    @Override
    public void analyze(int pageNumber, Dimension originalSize, List<DrawableElement> elements, boolean isOrigin) {
        if (isFinished()) {
            return;
        }

        List<DrawableElement> unpacked = StructureElement.unpack(elements);

        List<TextElement> unmappedTextElements = new ArrayList<>();
        for (DrawableElement origElement : unpacked) {
            if (origElement instanceof TextElement && !((TextElement)origElement).hasUnicodeMapping()) {
                unmappedTextElements.add((TextElement)origElement);
            }
        }

        for (TextElement el : unmappedTextElements) {
            // applyMapping leaves the text as it is when its font has no mapping, yet the element
            // is flagged as mapped afterwards.
            applyMapping(el, isOrigin);
            el.setUnicodeMapping(true); //Make drawable used the deduced unicode mapping.
        }
    }

    /**
     * Bounds may have a negative width or height; normalizing keeps the overlap test meaningful.
     */
    private static Rectangle2D normalizeRectangle(Rectangle2D rectangle) {
        return createNormalizedRectangle(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());

    }

    /**
     * A negative extent moves the origin to the other edge, e.g. x 10 with width -4 becomes x 6
     * with width 4.
     */
    private static Rectangle2D createNormalizedRectangle(double x, double y, double width, double height) {
        if (width < 0) {
            x += width;
            width *= -1;
        }
        if (height < 0) {
            y += height;
            height *= -1;
        }
        return new Rectangle2D.Double(x, y, width, height);
    }

    /**
     * This method finds out which share of the area of rect1 is covered by rect2.
     * @param rect1 the rectangle whose area is the reference
     * @param rect2 the rectangle that overlaps rect1
     * @return the overlapped area relative to the area of rect1.
     */
    static double overlapRatio(Rectangle2D rect1, Rectangle2D rect2) {
        // Full containment counts as complete coverage without building the intersection.
        if (rect1.contains(rect2)) {
            return 1.;
        }

        Rectangle2D intersection = rect1.createIntersection(rect2);
        // createIntersection yields a negative width or height for rectangles that do not overlap,
        // which counts as no coverage.
        if (intersection.getHeight() < 0 || intersection.getWidth() < 0) {
            return 0.;
        } else {
            // E.g. rect1 at 0,0 of size 10x10 and rect2 at 5,5 of size 10x10 intersect in 5x5,
            // giving 25 / 100 = 0.25.
            return intersection.getWidth() * intersection.getHeight() / (rect1.getWidth() * rect1.getHeight());
        }
    }

    /**
     * Learn from the text elements and the OCR words the needed CMaps that can help to map the text elements to its UniCode
     * @param textChunks the list of text elements without unicode mapping
     * @param isFirstDoc is referencing to the first or the Second document. This infos is used mainly to
     * associate the mapping with its document in the session property.
     * @param page the current page. The TextChars are already extracted and only need
     * to be mapped
     */
    void learnMappings(List<TextElement> textChunks, boolean isFirstDoc, Page page) {

        // Sorting a copy leaves the caller's list, used at the end to apply the mappings, in its
        // original order.
        List<TextElement> sortedTextChunks = new ArrayList<>(textChunks);

        // Each font on the page gets a mapping and a patcher before matching; fonts already in the
        // map keep the ones they have.
        for (TextElement el : sortedTextChunks) {
            String fontName = el.getFontInfo().getFontName();
            CharactersMapping mapping = mappings.get(fontName);
            if (mapping == null) {
                mapping = new CharactersMapping();
                mappings.put(fontName, mapping);
                mappingUpdaters.put(fontName, new CMapPatcher(mapping));

            }

        }

        // An IOException anywhere in this block is logged and the page's elements are left without
        // any rewriting.
        try {
            OCRGraphicsFilter paintFilter = new OCRGraphicsFilter().blockBackground();
            List<OcrWord> ocrWords = getOcrUsage().getWords(page, paintFilter, isFirstDoc);

            // Chunks are handled top to bottom, with y truncated to an int.
            sortedTextChunks
                .sort(Comparator.comparingInt((TextElement a) -> (int)a.getY()));

            List<MappedLine> mappedLines = new ArrayList<>();
            // Pool of OCR words not yet claimed; removing matched words pairs each OCR word with
            // at most one chunk, and chunks higher on the page claim first.
            Set<OcrWord> orphanOcrWords = new HashSet<>(ocrWords);
            for (TextElement textChunk : sortedTextChunks) {
                List<OcrWord> hitWords = new ArrayList<>();
                Rectangle2D textChunkBound = normalizeRectangle(textChunk.getBounds());

                for (OcrWord orphanOcrWord : orphanOcrWords) {
                    Rectangle2D orphanOcrWordBound = normalizeRectangle(orphanOcrWord.getArea());

                    // A word matches when it covers more than half of the chunk or the chunk
                    // covers more than half of the word, so a short word inside a long chunk and
                    // the reverse are both caught.
                    if (0.5 < overlapRatio(textChunkBound, orphanOcrWordBound) || 0.5 < overlapRatio(
                        orphanOcrWordBound, textChunkBound)) {
                        hitWords.add(orphanOcrWord);
                    }

                }

                if (!hitWords.isEmpty()) {
                    orphanOcrWords.removeAll(hitWords);
                    List<TextElement> lineElements = new ArrayList<>();
                    lineElements.add(textChunk);
                    // Each line holds exactly one chunk together with all words it claimed.
                    MappedLine mappedLine = new MappedLine(hitWords, lineElements);
                    mappedLines.add(mappedLine);
                } else {
                    CMapPatchPlugin.LOGGER.debug("No OCR word found to map to text chunk " + textChunk + ".");
                }

            }

            // Each line goes to the patcher of its chunk's font; font names are compared ignoring
            // case.
            for (String fontName : mappings.keySet()) {
                CMapPatcher patcher = mappingUpdaters.get(fontName);
                for (MappedLine line : mappedLines) {
                    if (fontName.equalsIgnoreCase(line.getFontName())) {
                        patcher.addText(line.getElementText(), line.getWordText());
                    }
                }
                // flushRemaining runs once per font after its lines, even for a font with no line
                // on this page.
                patcher.flushRemaining();
            }
        } catch (IOException ex) {
            CMapPatchPlugin.LOGGER.error(ex);
            return;
        }
        //If at least 95% of the mapped characters map to themselves, reset the font to the default mapping.
        for (String fontName : mappings.keySet()) {
            CharactersMapping charactersMapping = mappings.get(fontName);
            // Fonts whose mapping is already finished are not checked again.
            if (!charactersMapping.isFinished()) {
                HashMap<Character, MappedCharacter> characterMapping = charactersMapping.getCharacterMapping();
                int matchCharacters = 0;
                int unMappedCharacters = 0;

                for (Character charKey : characterMapping.keySet()) {
                    MappedCharacter mappedCharacter = characterMapping.get(charKey);
                    // Entries without a value count toward neither the matches nor the divisor.
                    if (!mappedCharacter.characterHasMapValue()) {
                        ++unMappedCharacters;

                    } else if (charKey.charValue() == mappedCharacter.getCharacterMapped()) {
                        ++matchCharacters;
                    }
                }

                // Share of self-mapping characters among those with a value, e.g. 40 entries, 2
                // without value and 37 mapped to themselves give 37 / 38 ≈ 0.97; when no entry has
                // a value this is 0 / 0, NaN, and the check below fails.
                double confidence = 1.0 * matchCharacters / (characterMapping.size() - unMappedCharacters);
                if (confidence >= 0.95) {
                    CMapPatchPlugin.LOGGER.debug("fontName = " + fontName + " will be reset to default");
                    // Every character, including those without a value, is pinned to itself with
                    // confidence 1, which also makes isFinished true for this mapping.
                    for (Character charKey : characterMapping.keySet()) {
                        MappedCharacter mappedCharacter = characterMapping.get(charKey);
                        mappedCharacter.setHighConfidenceMappedCharacter(charKey);
                    }
                }
            }
        }

        // The unsorted original list is rewritten with everything learned so far, including
        // earlier pages.
        for (TextElement el : textChunks) {
            applyMapping(el, isFirstDoc);
            el.setUnicodeMapping(true); //Make drawable used the deduced unicode mapping.
        }

        CMapPatchPlugin.LOGGER.debug("FINALES MAPPING");

    }

    /**
     * Log the registered cMapping.
     */
    private void logMappings() {
        for (String fontName : mappings.keySet()) {
            CMapPatchPlugin.LOGGER.debug("fontName = " + fontName);
            CharactersMapping charactersMapping = mappings.get(fontName);
            HashMap<Character, MappedCharacter> characterMapping = charactersMapping.getCharacterMapping();
            for (Character charKey : characterMapping.keySet()) {
                MappedCharacter mappedCharacter = characterMapping.get(charKey);
                CMapPatchPlugin.LOGGER.debug(charKey + " -> " + mappedCharacter.getAllCharacters() + "\tconf "
                    + mappedCharacter.getConfidence());
            }
        }
    }

    /**
     * Rewrites the label character by character; characters without an entry become UNKNOWN, and
     * entries without a value also yield UNKNOWN through getCharacterMapped.
     */
    private void applyMapping(TextElement textElement, boolean isOrigin) {
        String fontName = textElement.getFontInfo().getFontName();
        // The cache is checked first, so during pre-analysis the mapping just learned is applied.
        CharactersMapping mapping = loadMapping(fontName, isOrigin);
        if (mapping == null) {
            CMapPatchPlugin.LOGGER.debug(
                "No CMAP mapping found for font " + fontName + " in the " + (isOrigin ? "first" : "second")
                    + " document");
            return;
        }

        HashMap<Character, MappedCharacter> characterMapping = mapping.getCharacterMapping();
        char[] targetContent = textElement.getLabel().toCharArray();
        for (int i = 0; i < targetContent.length; i++) {
            MappedCharacter mappedCharacter = characterMapping.get(targetContent[i]);
            if (mappedCharacter == null) {
                CMapPatchPlugin.LOGGER.debug("No CMAP mapping found for the character '" + targetContent[i]
                    + "' of font " + fontName + " in the " + (isOrigin ? "first" : "second") + " document");
                targetContent[i] = MappedCharacter.UNKNOWN;
            } else {
                targetContent[i] = mappedCharacter.getCharacterMapped();
            }
        }
        String newTextTarget = new String(targetContent);

        if (CMapPatchPlugin.LOGGER.isDebug()) {
            CMapPatchPlugin.LOGGER.debug("Mapped text '" + textElement.getText() + "' to '" + newTextTarget + "'");
        }
        textElement.setText(newTextTarget);
        textElement.setUnicodeMapping(true); //Make drawable used the deduced unicode mapping.

    }

    /**
     * No reordering or removal happens; the list is returned as given.
     */
    @Override
    public List<DrawableElement> sortOrFilterPage(int pageNr, List<DrawableElement> list, boolean isOrigin,
        List<CompareDiffGroup> allOthers) {
        return list;
    }

    @Override
    public HighlightData getHighlightProvider() {
        return null;
    }

    @Override
    public int getLookAheadWindowSize() {
        return 0;
    }

    @Override
    public void setCurrentSyncOffset(int pos) {
        //no sync offset is needed.
    }

    @Override
    public void reInit(IProfile profile) {
        //not needed
    }

    @Nonnull
    @Override
    public String getExtensionName() {
        return CMapPatchPlugin.EXTENSION_NAME;
    }

    /**
     * Language detection is requested only when the language analysis plugin is loaded; the patch
     * feature is always requested.
     */
    @Override
    public List<FeatureKey> getAcceptedPreAnalyzeFeatures() {
        List<FeatureKey> features = new ArrayList<>();
        ServerPluginManager instance = ServerPluginManager.getInstance();
        if (instance.isPluginLoaded("analysis.language")) {
            features.add(PDFCCorePlugin.FEATURE_LANGUAGE_DETECTION);
        }
        features.add(CMapPatchPlugin.FEATURE_CMAP_PATCH);
        return features;
    }

    @Override
    public List<FeatureKey> getProvidedPreAnalyzeFeatures() {
        return Arrays.asList(CMapPatchPlugin.FEATURE_CMAP_PATCH);
    }

    /**
     * Pairs a line's text chunks with the OCR words that overlap them; both lists are sorted left
     * to right in place, and the font name comes from the leftmost chunk.
     */
    public class MappedLine {

        private List<OcrWord> words;

        private List<TextElement> elements;

        private String fontName;

        public String getFontName() {
            return fontName;
        }

        MappedLine(List<OcrWord> words, List<TextElement> elements) {
            this.words = words;
            this.elements = elements;
            words.sort(
                Comparator.comparingInt((OcrWord a) -> (int)a.getArea().getX()));

            elements.sort(
                Comparator.comparingInt((TextElement a) -> (int)a.getX()));

            // With no elements the font name stays null, and equalsIgnoreCase in learnMappings
            // never matches it.
            if (!elements.isEmpty()) {
                fontName = elements.get(0).getFontInfo().getFontName();
            }

        }

        /**
         * Labels are joined without separators, in x order.
         */
        private String getElementText() {
            StringBuilder line = new StringBuilder();
            if (this.elements != null) {
                for (TextElement chunk : this.elements) {
                    line.append(chunk.getLabel());
                }
            }
            return line.toString();
        }

        /**
         * Joins word texts with single spaces, e.g. "ab" and "cd" build " ab cd ", trimmed to "ab
         * cd"; with no words the single leading space is returned.
         */
        private String getWordText() {
            StringBuilder line = new StringBuilder(" ");
            if (this.words == null) {
                return "";
            }
            for (OcrWord chunk : this.words) {
                line.append(chunk.getText()).append(" ");
            }
            if (line.length() != 1) {
                line = new StringBuilder(line.toString().trim());//Remove the space that was added
            }
            return line.toString();
        }

        /**
         * Debug view with OCR words separated by spaces and chunk labels joined directly.
         */
        @Override
        public String toString() {
            StringBuilder sOCR = new StringBuilder();
            StringBuilder sText = new StringBuilder();
            for (OcrWord chunk : words) {
                sOCR.append(chunk.getText()).append(" ");
            }
            for (TextElement chunk : elements) {
                sText.append(chunk.getLabel());
            }
            return "LineHandling{\n" + ",OCR\t" + sOCR + "\n" + ",TXT\t" + sText + "}";
        }
    }
}
