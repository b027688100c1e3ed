// Stand-in for the server's sort filter: sees and may change each page's elements in the comparison pass.
package com.inet.pdfc.generator.filter;

import java.awt.Dimension;
import java.util.List;
import java.util.Set;

import com.inet.pdfc.config.IProfile;
import com.inet.pdfc.generator.message.HighlightData;
import com.inet.pdfc.generator.model.CompareDiffGroup;
import com.inet.pdfc.model.DrawableElement;
import com.inet.pdfc.plugin.interfaces.DocumentFactory;

public interface ISortFilter {
    Set<DocumentFactory.FEATURE> getRequiredFeatures();

    void analyze(int pageNumber, Dimension originalSize, List<DrawableElement> elements, boolean isOrigin);

    List<DrawableElement> sortOrFilterPage(int pageNr, List<DrawableElement> list, boolean isOrigin,
        List<CompareDiffGroup> allOthers);

    HighlightData getHighlightProvider();

    int getLookAheadWindowSize();

    void setCurrentSyncOffset(int pos);

    void reInit(IProfile profile);
}
