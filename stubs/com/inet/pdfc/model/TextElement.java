// Stand-in for the server's text element: codes as the document holds them, drawn by its font at a baseline.
package com.inet.pdfc.model;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

public class TextElement extends DrawableElement {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final FontInfo fontInfo;
    private final String label;
    private final double x;
    private final double y;
    private String text;
    private boolean unicodeMapping;

    /**
     * @param y the baseline
     */
    public TextElement(FontInfo fontInfo, String label, double x, double y) {
        this.fontInfo = fontInfo;
        this.label = label;
        this.text = label;
        this.x = x;
        this.y = y;
    }

    public FontInfo getFontInfo() {
        return fontInfo;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean hasUnicodeMapping() {
        return unicodeMapping;
    }

    public void setUnicodeMapping(boolean unicodeMapping) {
        this.unicodeMapping = unicodeMapping;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public Rectangle2D getBounds() {
        String glyphs = fontInfo.glyphsOf(label);
        LineMetrics metrics = fontInfo.getFont().getLineMetrics(glyphs, FRC);
        double width = fontInfo.getFont().getStringBounds(glyphs, FRC).getWidth();
        return new Rectangle2D.Double(x, y - metrics.getAscent(), width, metrics.getAscent() + metrics.getDescent());
    }

    void paint(Graphics2D g) {
        g.setColor(Color.BLACK);
        g.setFont(fontInfo.getFont());
        g.drawString(fontInfo.glyphsOf(label), (float)x, (float)y);
    }
}
