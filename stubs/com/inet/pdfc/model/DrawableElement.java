// Stand-in for the server's document model: anything drawn on a page.
package com.inet.pdfc.model;

public abstract class DrawableElement {
}
