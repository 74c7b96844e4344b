/*
 * File helpers: make the parent folders of a path, read a file or stream whole, write text, copy a
 * file. Failures are logged and reported through the return value, never thrown.
 */
package com.valderia.core.utils.io;

import com.valderia.core.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Makes the folders above the given file path; true when they exist afterwards.
     */
    public static boolean makeDirs(String filePath) {
        if (filePath == null) {
            return false;
        }
        File parent = new File(filePath).getParentFile();
        if (parent == null) {
            return true;
        }
        return parent.exists() || parent.mkdirs();
    }

    /**
     * The stream's content as UTF-8 text; the stream is closed. Null on a read error.
     */
    public static String readFileAsString(InputStream in) {
        byte[] bytes = readAll(in);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    public static byte[] readFile2BytesByStream(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return readAll(new FileInputStream(file));
        } catch (Exception e) {
            LogUtil.e("FileUtils", "read " + file + " error:" + e);
            return null;
        }
    }

    /**
     * Writes the text as UTF-8 and closes the stream.
     */
    public static boolean writeStringToFile(OutputStream out, String text) {
        if (out == null || text == null) {
            return false;
        }
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (Exception e) {
            LogUtil.e("FileUtils", "write error:" + e);
            return false;
        } finally {
            try {
                out.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean copyFile(String sourcePath, String destPath) {
        makeDirs(destPath);
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("FileUtils", "copy " + sourcePath + " error:" + e);
            return false;
        }
    }

    private static byte[] readAll(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            LogUtil.e("FileUtils", "read error:" + e);
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
