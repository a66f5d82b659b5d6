// Stand-in for Paper's PluginLoader: runs before the plug-in is created and may add libraries.
package io.papermc.paper.plugin.loader;

public interface PluginLoader {
    void classloader(PluginClasspathBuilder classpathBuilder);
}
