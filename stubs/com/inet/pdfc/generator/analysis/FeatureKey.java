// Stand-in for the server's feature key: names a feature that pre-analysis steps provide or accept.
package com.inet.pdfc.generator.analysis;

public record FeatureKey(String key) {
}
