// Stand-in for the server's filtered graphics: a graphics and which kinds of drawing it lets through.
package com.inet.pdfc.util;

import java.awt.Graphics2D;

public class FilteredGraphics {
    private final Graphics2D graphics;
    private boolean allowedBackgroundPageImage = true;
    private boolean allowedFilledRectangle = true;
    private boolean allowedImage = true;

    public FilteredGraphics(Graphics2D graphics, int width, int height) {
        this.graphics = graphics;
    }

    public Graphics2D getGraphics() {
        return graphics;
    }

    public void setAllowedBackgroundPageImage(boolean allowed) {
        allowedBackgroundPageImage = allowed;
    }

    public void setAllowedFilledRectangle(boolean allowed) {
        allowedFilledRectangle = allowed;
    }

    public void setAllowedImage(boolean allowed) {
        allowedImage = allowed;
    }
}
