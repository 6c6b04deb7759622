// Stand-in for Minecraft's net.minecraft.util.Util (class_156): the operating system's "open", which
// here records the URI instead of starting a browser.
package net.minecraft;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class class_156 {
    private class_156() {}

    private static final class_158 OS = new class_158();

    /** getOperatingSystem() */
    public static class_158 method_668() { return OS; }

    /** Util.OperatingSystem */
    public static final class class_158 {
        /** Every URI opened so far, in order; tests read and clear it. */
        public static final List<URI> opened = new CopyOnWriteArrayList<>();

        private class_158() {}

        /** open(uri) */
        public void method_673(URI uri) {
            opened.add(uri);
            System.out.println("[open] " + uri);
        }
    }
}
