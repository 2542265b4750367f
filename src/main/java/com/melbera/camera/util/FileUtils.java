/*
 * Copies a file byte for byte through an 8 KB buffer, creating the target or overwriting it.
 */
package com.melbera.camera.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /** The app's folder name, also the prefix of the names it saves. */
    public static final String ROOT_DIR = "MelberaCamera";

    public static void copyFile(File from, File to) throws IOException {
        // Both streams close even when reading or writing throws, and the exception still reaches
        // the caller.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
