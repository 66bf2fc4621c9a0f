/*
 * Reads a whole file as UTF-8 text and writes UTF-8 text to a file, either overwriting it or
 * appending.
 */
package com.tornerel.ads.core.internal.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    /** The file's text, or null when it can't be read. */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeFile(String data, File dir, String fileName, boolean append) throws IOException {
        // The result of mkdirs is ignored; if the directory still does not exist, the
        // FileOutputStream constructor throws.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, fileName), append);
        try {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } finally {
            // The close in finally releases the file even when the write throws.
            out.close();
        }
    }
}
