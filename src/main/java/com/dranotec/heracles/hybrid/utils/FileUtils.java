/*
 * File helpers for paths and File objects: recursive delete, single-file delete, UTF-8 read, and
 * an overwrite that creates missing parent folders. The deletes ignore failures, while the read
 * and write pass IOException on to the caller.
 */
package com.dranotec.heracles.hybrid.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers for the applet caches and record files.
 */
public class FileUtils {

    public static void deleteFileOrDirectory(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or a missing path, so recursion stops there and
        // only delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are deleted first because a folder can only be deleted once it is empty.
        file.delete();
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // Folders and missing paths are left alone.
        if (file.isFile()) {
            file.delete();
        }
    }

    public static String readFileContent(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Empties the file, creating it (and its folder) when missing.
     */
    public static void clearFileContent(File file) throws IOException {
        writeStringToFile(file, "");
    }

    public static void writeStringToFile(File file, String content) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // false opens the file for overwrite, so old content is replaced instead of appended to.
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
