// Stand-in for Paper's PluginClasspathBuilder: collects the libraries a PluginLoader adds.
package io.papermc.paper.plugin.loader;

import io.papermc.paper.plugin.loader.library.ClassPathLibrary;

public interface PluginClasspathBuilder {
    PluginClasspathBuilder addLibrary(ClassPathLibrary library);
}
