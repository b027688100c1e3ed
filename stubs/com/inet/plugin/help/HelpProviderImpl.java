// Stand-in for the server's help page entry: a help id under a category, with the permission it needs.
package com.inet.plugin.help;

import com.inet.permissions.Permission;

public class HelpProviderImpl {
    private final String category;
    private final int helpId;

    public HelpProviderImpl(String category, int helpId, Permission permission) {
        this.category = category;
        this.helpId = helpId;
    }

    public String getCategory() {
        return category;
    }

    public int getHelpId() {
        return helpId;
    }
}
