// Stand-in for the server's group of differences found by the comparison.
package com.inet.pdfc.generator.model;

public class CompareDiffGroup {
}
