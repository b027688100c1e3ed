// Stand-in for the server's element list of a page.
package com.inet.pdfc.model;

import java.util.ArrayList;
import java.util.List;

public class ElementList {
    private final List<DrawableElement> list = new ArrayList<>();

    public List<DrawableElement> getList() {
        return list;
    }
}
