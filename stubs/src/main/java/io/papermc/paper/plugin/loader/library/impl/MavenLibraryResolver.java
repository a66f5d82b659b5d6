// Stand-in for Paper's MavenLibraryResolver. It resolves the repositories and dependencies added to
// it; the plug-in adds none, so it brings no libraries, and the stand-in server loads none.
package io.papermc.paper.plugin.loader.library.impl;

import io.papermc.paper.plugin.loader.library.ClassPathLibrary;

public class MavenLibraryResolver implements ClassPathLibrary {
}
