/*
 * Tests how CMapPatcher pairs codes with readable text into a CharactersMapping, and how
 * MappedCharacter turns repeated votes into a mapped character and a confidence.
 */
package com.inet.pdfc.filter.cmappatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CMapPatcherTest {

    private static char mapped(CharactersMapping mapping, char code) {
        return mapping.getCharacterMapping().get(code).getCharacterMapped();
    }

    @Test
    void learnsFromTextOfEqualLength() {
        CharactersMapping mapping = new CharactersMapping();
        CMapPatcher patcher = new CMapPatcher(mapping);
        patcher.addText("!\"#$%", "hello");
        patcher.addText("&'#$", "calm");
        patcher.flushRemaining();
        // '#' stands for l in both texts, while '$' is l in "hello" and m in "calm"; only these
        // four codes are asserted.
        Map.of('"', 'e', '#', 'l', '%', 'o', '\'', 'a').forEach((code, c) -> assertEquals(c, mapped(mapping, code)));
    }

    @Test
    void skipsGapsThatDoNotAlign() {
        CharactersMapping mapping = new CharactersMapping();
        CMapPatcher patcher = new CMapPatcher(mapping);
        patcher.addText("ab", "xy");
        patcher.flushRemaining();
        // the first flush pins "a" to "x"; then "cd" before the anchor faces "pqr", and only the tail aligns
        patcher.addText("cdae", "pqrxs");
        patcher.flushRemaining();
        assertEquals('x', mapped(mapping, 'a'));
        assertEquals('s', mapped(mapping, 'e'));
        // The codes that did not align get entries, but no mapped value.
        assertFalse(mapping.getCharacterMapping().get('c').characterHasMapValue());
        assertFalse(mapping.getCharacterMapping().get('d').characterHasMapValue());
    }

    @Test
    void mapsEveryPositionOfTextWithoutAnchors() {
        CharactersMapping mapping = new CharactersMapping();
        CMapPatcher patcher = new CMapPatcher(mapping);
        // a single pending text with no repeated character is the whole replacement
        patcher.addText("ab", "on");
        patcher.flushRemaining();
        assertEquals('o', mapped(mapping, 'a'));
        assertEquals('n', mapped(mapping, 'b'));
        // later text with no mapped character is aligned from its first character
        patcher.addText("cd", "xy");
        // No flush is needed here: after the first flush, addText maps the text at once.
        assertEquals('x', mapped(mapping, 'c'));
        assertEquals('y', mapped(mapping, 'd'));
    }

    @Test
    void confidenceAfterTenVotes() {
        MappedCharacter agreeing = new MappedCharacter();
        MappedCharacter disagreeing = new MappedCharacter();
        for (int i = 0; i < 10; i++) {
            agreeing.setCharacterMapped('a');
            disagreeing.setCharacterMapped('a');
        }
        // Ten equal votes still give a confidence of 0.0.
        assertEquals(0.0, agreeing.getConfidence());
        agreeing.setCharacterMapped('a');
        disagreeing.setCharacterMapped('b');
        // With an eleventh vote, confidence is the share of the leading character: 11 of 11 gives
        // 1.0, while ten 'a' and one 'b' give 10/11 and keep 'a' as the mapping.
        assertEquals(1.0, agreeing.getConfidence());
        assertEquals(10.0 / 11, disagreeing.getConfidence());
        assertEquals('a', disagreeing.getCharacterMapped());
    }
}
