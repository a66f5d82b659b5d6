// Stand-in for Paper's ClassPathLibrary: a source of libraries for a plug-in's class path.
package io.papermc.paper.plugin.loader.library;

public interface ClassPathLibrary {
}
