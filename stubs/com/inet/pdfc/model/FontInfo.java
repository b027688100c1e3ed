// Stand-in for the server's font of a text element: its name, the AWT font that draws it, and for an
// embedded font the glyph each code stands for.
package com.inet.pdfc.model;

import java.awt.Font;
import java.util.Map;

public class FontInfo {
    private final String fontName;
    private final Font font;
    private final Map<Character, Character> glyphs;

    /**
     * @param glyphs the character each code draws; codes it lacks draw as they are
     */
    public FontInfo(String fontName, Font font, Map<Character, Character> glyphs) {
        this.fontName = fontName;
        this.font = font;
        this.glyphs = glyphs;
    }

    public String getFontName() {
        return fontName;
    }

    Font getFont() {
        return font;
    }

    /**
     * @return the characters that the codes draw
     */
    String glyphsOf(String codes) {
        StringBuilder sb = new StringBuilder();
        for (char code : codes.toCharArray()) {
            sb.append(glyphs.getOrDefault(code, code));
        }
        return sb.toString();
    }
}
