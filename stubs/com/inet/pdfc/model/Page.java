// Stand-in for the server's page: its size in points, its elements, and their rendering.
package com.inet.pdfc.model;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import com.inet.pdfc.generator.continuous.structure.StructureElement;
import com.inet.pdfc.util.FilteredGraphics;

public class Page {
    private final double width;
    private final double height;
    private final ElementList elementList = new ElementList();

    public Page(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public ElementList getElementList() {
        return elementList;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Draws the page scaled into the area; the elements here are text only, which every filter setting lets through.
     */
    public void renderPage(FilteredGraphics graphics, Rectangle2D area) {
        Graphics2D g = (Graphics2D)graphics.getGraphics().create();
        g.translate(area.getX(), area.getY());
        g.scale(area.getWidth() / width, area.getHeight() / height);
        for (DrawableElement element : StructureElement.unpack(elementList.getList())) {
            if (element instanceof TextElement) {
                ((TextElement)element).paint(g);
            }
        }
        g.dispose();
    }
}
