/*
 * Gzip compression of text (UTF-8) for request bodies.
 */
package com.valderia.core.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    /**
     * The gzip bytes of the text; null for null or empty text.
     */
    public static byte[] compressForGzip(String text) throws IOException {
        if (text == null || text.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
