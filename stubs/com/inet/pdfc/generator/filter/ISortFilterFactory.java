// Stand-in for the server's sort filter factory: makes the named filter for one comparison's profile.
package com.inet.pdfc.generator.filter;

import com.inet.pdfc.config.IProfile;

public interface ISortFilterFactory {
    String getExtensionName();

    ISortFilter create(IProfile profile);
}
