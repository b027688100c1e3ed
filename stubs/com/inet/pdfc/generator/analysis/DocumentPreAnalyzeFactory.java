// Stand-in for the server's pre-analysis factory: makes the step for one comparison's profile.
package com.inet.pdfc.generator.analysis;

import com.inet.pdfc.config.IProfile;

public interface DocumentPreAnalyzeFactory {
    DocumentPreAnalyze create(IProfile profile);
}
