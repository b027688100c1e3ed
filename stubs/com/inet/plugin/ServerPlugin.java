// Stand-in for the server's plug-in interface: the calls the server makes on a plug-in it loads.
package com.inet.plugin;

public interface ServerPlugin {
    void registerHelp(HelpProviderContainer helpContainer);

    void registerExtension(ServerPluginManager spm);

    void init(ServerPluginManager spm);

    void reset();

    void restart();
}
