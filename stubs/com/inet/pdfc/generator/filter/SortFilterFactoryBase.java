// Stand-in for the server's sort filter factory base: makes a filter class by its no-argument constructor.
package com.inet.pdfc.generator.filter;

import com.inet.pdfc.config.IProfile;
import com.inet.pdfc.ocr.OcrAnalyseFilterBase;

public class SortFilterFactoryBase implements ISortFilterFactory {
    private final String extensionName;
    private final Class<? extends ISortFilter> filterClass;

    public SortFilterFactoryBase(String extensionName, Class<? extends ISortFilter> filterClass) {
        this.extensionName = extensionName;
        this.filterClass = filterClass;
    }

    @Override
    public String getExtensionName() {
        return extensionName;
    }

    @Override
    public ISortFilter create(IProfile profile) {
        try {
            ISortFilter filter = filterClass.getDeclaredConstructor().newInstance();
            if (filter instanceof OcrAnalyseFilterBase) {
                ((OcrAnalyseFilterBase)filter).setProfile(profile);
            }
            return filter;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
