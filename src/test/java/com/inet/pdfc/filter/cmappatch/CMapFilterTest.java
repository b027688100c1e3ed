/*
 * Tests the CMap patch filter on the two example documents through ComparisonExample, then piece
 * by piece: the sort filter with a mapping put into the session by hand, the pre-analysis when the
 * OCR program cannot run, and the overlap ratio of two rectangles. Mappings are kept in the
 * session's properties under the document flag "true" or "false" followed by the full font name.
 * Each test takes the properties of a session made just before it.
 */
package com.inet.pdfc.filter.cmappatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.inet.lib.json.Json;
import com.inet.pdfc.config.IProfile;
import com.inet.pdfc.filter.cmappatch.example.ComparisonExample;
import com.inet.pdfc.generator.filter.ISortFilter;
import com.inet.pdfc.generator.filter.ISortFilterFactory;
import com.inet.pdfc.model.DrawableElement;
import com.inet.pdfc.model.FontInfo;
import com.inet.pdfc.model.Page;
import com.inet.pdfc.model.TextElement;
import com.inet.pdfc.thread.PdfcSession;
import com.inet.plugin.ServerPluginManager;

class CMapFilterTest {

    /**
     * Switches the filter on; every other key gives null, as Map.get does for a missing key.
     */
    private static final IProfile ON = Map.of("pdfc.filter.CMAPPATCH", "true")::get;
    /**
     * These are relative paths, read from the working directory the tests run in.
     */
    private static final Path FIRST = Path.of("example/first.txt");
    private static final Path SECOND = Path.of("example/second.txt");

    private Properties session;

    @BeforeEach
    void newSession() {
        session = new PdfcSession().getSessionProperties();
    }

    private static List<String> texts(Page page) {
        List<String> texts = new ArrayList<>();
        page.getElementList().getList().forEach(e -> texts.add(((TextElement)e).getText()));
        return texts;
    }

    private static TextElement text(String fontName, String label) {
        return new TextElement(new FontInfo(fontName, new Font("Serif", Font.PLAIN, 14), Map.of()), label, 72, 100);
    }

    @Test
    void preAnalysis() throws Exception {
        // Only "pdfc" is loaded. The decoded lines below show that the step rewrote the codes on
        // its own pages.
        List<List<Page>> documents = ComparisonExample.preAnalyze(ComparisonExample.loadPlugin("pdfc"), ON, FIRST, SECOND);
        List<String> first = texts(documents.get(0).get(0));
        assertEquals("The team finished the work on time and the results were good.", first.get(1));
        assertEquals("The next review takes place in the summer.", texts(documents.get(1).get(0)).get(3));
        assertTrue(((TextElement)documents.get(0).get(0).getElementList().getList().get(0)).hasUnicodeMapping());
        // The key is the document flag (true for the first document) followed by the font name
        // with its subset tag.
        assertTrue(session.containsKey("trueABCDEF+Serif"));
        assertTrue(session.containsKey("falseGHIJKL+Serif"));
        // the plain font maps to itself, so it is reset: every character pinned to itself
        CharactersMapping plain = new Json().fromJson(session.getProperty("trueSerif"), CharactersMapping.class);
        plain.getCharacterMapping().forEach((code, mapped) -> {
            assertEquals(code.charValue(), mapped.getCharacterMapped());
            assertEquals(1.0, mapped.getConfidence());
        });
    }

    @Test
    void comparisonPass() throws Exception {
        ServerPluginManager spm = ComparisonExample.loadPlugin("pdfc");
        // compare reads the documents afresh, so it gets readable text only through the mappings
        // this pre-analysis left in the session.
        ComparisonExample.preAnalyze(spm, ON, FIRST, SECOND);
        List<List<Page>> documents = ComparisonExample.compare(spm, ON, FIRST, SECOND);
        assertEquals("Report on the quarterly review", texts(documents.get(0).get(0)).get(0));
        assertEquals("The team finished the work on time and the results were strong.",
            texts(documents.get(1).get(0)).get(1));
    }

    @Test
    void comparisonPassWithIncompleteMapping() {
        CharactersMapping mapping = new CharactersMapping();
        mapping.addUnmappedCharacter('a');
        mapping.getCharacterMapping().get('a').setHighConfidenceMappedCharacter('x');
        // The mapping is stored under "false" and font "F", so it applies only to that font in the
        // second document; 'b' has no entry.
        session.setProperty("falseF", new Json().toJson(mapping));
        ServerPluginManager spm = new ServerPluginManager();
        new CMapPatchPlugin().registerExtension(spm);
        ISortFilter filter = spm.get(ISortFilterFactory.class).get(0).create(ON);
        TextElement mapped = text("F", "ab");
        TextElement unknownFont = text("G", "ab");
        List<DrawableElement> elements = List.of(mapped, unknownFont);
        filter.analyze(0, new Dimension(595, 842), elements, false);
        assertEquals("x\ueffe", mapped.getText());
        assertEquals("ab", unknownFont.getText());
        // Font "G" has no entry in the session: its text stays as it is, yet the element is marked
        // as mapped.
        assertTrue(unknownFont.hasUnicodeMapping());
        // The filter hands back the very list it was given.
        assertSame(elements, filter.sortOrFilterPage(0, elements, false, List.of()));
    }

    @Test
    void failingOcrIsLoggedAndPageKeepsItsCodes() {
        List<LogRecord> errors = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.SEVERE) {
                    errors.add(record);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Errors go through the java.util.logging logger "ComparisonFilter" at SEVERE, and the
        // handler above collects only those.
        java.util.logging.Logger.getLogger("ComparisonFilter").addHandler(handler);
        // Points the OCR program at a path that does not exist, so running it fails.
        System.setProperty("tesseract", "/nonexistent/tesseract");
        try {
            Page page = new Page(595, 842);
            TextElement element = text("ABCDEF+Serif", "!\"");
            page.getElementList().getList().add(element);
            CMapFilter filter = new CMapFilter();
            filter.setProfile(ON);
            // CMapFilter is driven directly as a pre-analysis step here, on the first document
            // with no page after this one.
            filter.analyze(page, true, false);
            // The failure is logged exactly once, and the element keeps its codes and stays
            // unmapped.
            assertEquals(1, errors.size());
            assertEquals("!\"", element.getText());
            assertFalse(element.hasUnicodeMapping());
        } finally {
            // The system property and the handler are shared by the whole JVM, so both are undone
            // even when an assertion fails.
            System.clearProperty("tesseract");
            java.util.logging.Logger.getLogger("ComparisonFilter").removeHandler(handler);
        }
    }

    @Test
    void overlapRatio() {
        Rectangle2D big = new Rectangle2D.Double(0, 0, 10, 10);
        // The ratio is not taken over the bigger rectangle's area: a 4x4 square inside the 10x10
        // one gives 1.0, not 16/100. An equal square shifted by half overlaps 50 of 100, and
        // rectangles that do not meet give 0.
        assertEquals(1.0, CMapFilter.overlapRatio(big, new Rectangle2D.Double(2, 2, 4, 4)));
        assertEquals(0.5, CMapFilter.overlapRatio(big, new Rectangle2D.Double(5, 0, 10, 10)));
        assertEquals(0.0, CMapFilter.overlapRatio(big, new Rectangle2D.Double(20, 20, 5, 5)));
    }
}
