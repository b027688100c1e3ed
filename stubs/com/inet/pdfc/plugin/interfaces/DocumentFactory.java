// Stand-in for the server's document reader: the features a filter may require of it.
package com.inet.pdfc.plugin.interfaces;

public interface DocumentFactory {
    enum FEATURE {
    }
}
