// Stand-in for the server's OCR word: recognised text and its area in page coordinates.
package com.inet.pdfc.ocr;

import java.awt.geom.Rectangle2D;

public class OcrWord {
    private final String text;
    private final Rectangle2D area;

    public OcrWord(String text, Rectangle2D area) {
        this.text = text;
        this.area = area;
    }

    public String getText() {
        return text;
    }

    public Rectangle2D getArea() {
        return area;
    }
}
