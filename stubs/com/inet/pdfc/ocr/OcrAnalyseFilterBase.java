// Stand-in for the server's OCR plug-in filter base: a filter switched on by its profile, with OCR at hand.
package com.inet.pdfc.ocr;

import com.inet.pdfc.config.IProfile;

public abstract class OcrAnalyseFilterBase {
    private final OcrUsage ocrUsage = new OcrUsage();
    private IProfile profile;

    public void setProfile(IProfile profile) {
        this.profile = profile;
    }

    public abstract String getExtensionName();

    /**
     * @return true when the profile switches the filter on under "pdfc.filter." and its extension name
     */
    protected boolean isActive() {
        return profile != null && Boolean.parseBoolean(profile.getString("pdfc.filter." + getExtensionName()));
    }

    protected OcrUsage getOcrUsage() {
        return ocrUsage;
    }
}
