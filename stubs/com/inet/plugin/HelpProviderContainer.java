// Stand-in for the server's help registry: the help pages that the plug-ins add.
package com.inet.plugin;

import java.util.ArrayList;

import com.inet.plugin.help.HelpProviderImpl;

public class HelpProviderContainer extends ArrayList<HelpProviderImpl> {
}
