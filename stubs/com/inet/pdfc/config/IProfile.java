// Stand-in for the server's comparison profile: the settings of one comparison.
package com.inet.pdfc.config;

public interface IProfile {
    /**
     * @return the setting's value, or null when the profile does not set it
     */
    String getString(String key);
}
