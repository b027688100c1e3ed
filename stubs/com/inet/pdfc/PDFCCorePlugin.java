// Stand-in for the server's comparison core plug-in: the features it names.
package com.inet.pdfc;

import com.inet.pdfc.generator.analysis.FeatureKey;

public class PDFCCorePlugin {
    public static final FeatureKey FEATURE_LANGUAGE_DETECTION = new FeatureKey("language.detection");
}
