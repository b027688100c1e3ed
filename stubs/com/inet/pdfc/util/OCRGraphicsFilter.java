// Stand-in for the server's drawing settings of a page rendered for OCR.
package com.inet.pdfc.util;

public class OCRGraphicsFilter {
    private boolean background = true;

    public OCRGraphicsFilter blockBackground() {
        background = false;
        return this;
    }

    public void apply(FilteredGraphics graphics) {
        graphics.setAllowedBackgroundPageImage(background);
    }
}
