/*
 * Shrinks images to a size limit in kilobytes, for share thumbnails and uploads. An image already
 * under the limit is returned as it is; otherwise it is re-encoded as JPEG at falling quality and,
 * if that is not enough, scaled down, until it fits. Undecodable input is returned unchanged.
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valderia.core.utils.encrypt.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class DrawableUtil {

    public static byte[] compressImageForSize(byte[] data, double maxKb) {
        if (data == null || data.length / 1024.0 <= maxKb) {
            return data;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return data;
        }
        return compress(bitmap, maxKb);
    }

    /**
     * Writes the shrunk image to the app's cache folder and returns that path; the original path
     * when the file is already small enough or cannot be read.
     */
    public static String compressImageForSizeByPath(Context context, String path, double maxKb) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() / 1024.0 <= maxKb) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        byte[] out = compress(bitmap, maxKb);
        File target = new File(context.getCacheDir(), "compressed_" + MD5Util.getMD5String(path) + ".jpg");
        try (FileOutputStream fo = new FileOutputStream(target)) {
            fo.write(out);
            return target.getAbsolutePath();
        } catch (Exception e) {
            return path;
        }
    }

    private static byte[] compress(Bitmap bitmap, double maxKb) {
        Bitmap current = bitmap;
        byte[] result;
        while (true) {
            int quality = 90;
            do {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                current.compress(Bitmap.CompressFormat.JPEG, quality, bo);
                result = bo.toByteArray();
                quality -= 10;
            } while (result.length / 1024.0 > maxKb && quality >= 10);
            if (result.length / 1024.0 <= maxKb || current.getWidth() <= 16 || current.getHeight() <= 16) {
                return result;
            }
            current = Bitmap.createScaledBitmap(current, current.getWidth() / 2, current.getHeight() / 2, true);
        }
    }
}
