// Stand-in for the server's pre-analysis step: sees every page of both documents before the comparison.
package com.inet.pdfc.generator.analysis;

import java.util.List;

import com.inet.pdfc.model.Page;

public interface DocumentPreAnalyze {
    void setTotalPages(int totalPages, boolean first);

    boolean isFinished();

    void analyze(Page page, boolean firstDoc, boolean hasMorePage);

    List<FeatureKey> getAcceptedPreAnalyzeFeatures();

    List<FeatureKey> getProvidedPreAnalyzeFeatures();
}
