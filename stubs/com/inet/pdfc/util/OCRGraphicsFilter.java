// Stand-in for the server's drawing settings of a page rendered for OCR; with only text in the document
// model here, blocking the background changes nothing.
package com.inet.pdfc.util;

public class OCRGraphicsFilter {
    public OCRGraphicsFilter blockBackground() {
        return this;
    }
}
