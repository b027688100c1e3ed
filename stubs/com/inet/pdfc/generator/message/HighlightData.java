// Stand-in for the server's highlight data of a filter.
package com.inet.pdfc.generator.message;

public interface HighlightData {
}
