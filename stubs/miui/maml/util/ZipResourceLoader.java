package miui.maml.util;

import miui.maml.ResourceLoader;

/**
 * Stand-in for the ROM's MAML loader of a theme package (a zip file, optionally under a folder in
 * it). The no-theme engine opens no package.
 */
public class ZipResourceLoader extends ResourceLoader {
    public ZipResourceLoader(String zipPath) {
    }

    public ZipResourceLoader(String zipPath, String innerPath) {
    }
}
