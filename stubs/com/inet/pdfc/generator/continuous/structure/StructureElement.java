// Stand-in for the server's structure element: a drawable that groups other drawables.
package com.inet.pdfc.generator.continuous.structure;

import java.util.ArrayList;
import java.util.List;

import com.inet.pdfc.model.DrawableElement;

public class StructureElement extends DrawableElement {
    private final List<DrawableElement> children;

    public StructureElement(List<DrawableElement> children) {
        this.children = children;
    }

    /**
     * @return the drawables of the list, with every structure element replaced by what it holds
     */
    public static List<DrawableElement> unpack(List<DrawableElement> elements) {
        List<DrawableElement> result = new ArrayList<>();
        for (DrawableElement element : elements) {
            if (element instanceof StructureElement) {
                result.addAll(unpack(((StructureElement)element).children));
            } else {
                result.add(element);
            }
        }
        return result;
    }
}
