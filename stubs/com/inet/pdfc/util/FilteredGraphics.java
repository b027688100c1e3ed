// Stand-in for the server's filtered graphics: a graphics and which kinds of drawing it lets through. The
// document model here holds only text, which every setting lets through, so the settings change nothing.
package com.inet.pdfc.util;

import java.awt.Graphics2D;

public class FilteredGraphics {
    private final Graphics2D graphics;

    public FilteredGraphics(Graphics2D graphics, int width, int height) {
        this.graphics = graphics;
    }

    public Graphics2D getGraphics() {
        return graphics;
    }

    public void setAllowedBackgroundPageImage(boolean allowed) {
    }

    public void setAllowedFilledRectangle(boolean allowed) {
    }

    public void setAllowedImage(boolean allowed) {
    }
}
