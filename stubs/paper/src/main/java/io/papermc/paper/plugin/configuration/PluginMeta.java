// Stand-in for Paper's io.papermc.paper.plugin.configuration.PluginMeta: only the version the plugin reads.
package io.papermc.paper.plugin.configuration;

public class PluginMeta {
    private final String version;

    public PluginMeta(String version) { this.version = version; }

    public String getVersion() { return version; }
}
