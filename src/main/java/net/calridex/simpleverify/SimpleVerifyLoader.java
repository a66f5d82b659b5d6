/*
 * Paper's plugin loader hook: during classpath setup it adds a Maven library resolver to the
 * plugin classpath, and no repositories or dependencies are added to that resolver here.
 */
package net.calridex.simpleverify;

import io.papermc.paper.plugin.loader.PluginClasspathBuilder;
import io.papermc.paper.plugin.loader.PluginLoader;
import io.papermc.paper.plugin.loader.library.impl.MavenLibraryResolver;

import org.jetbrains.annotations.NotNull;

public class SimpleVerifyLoader implements PluginLoader {
    @Override
    public void classloader(@NotNull PluginClasspathBuilder classpathBuilder) {
        MavenLibraryResolver resolver = new MavenLibraryResolver();
        classpathBuilder.addLibrary(resolver);
    }
}
