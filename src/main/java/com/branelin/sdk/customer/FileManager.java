/*
 * Builds storage paths and files for captured media. The root is the app's external cache dir when
 * external storage is mounted; otherwise it is the internal files dir plus "/Cache/". Image and
 * video helpers append an "Image" or "Video" subfolder to that root, create the folder if missing,
 * and return a timestamp-named path. getFileUri instead uses a "my_external" folder under the
 * external storage root and also creates the empty file.
 */
package com.branelin.sdk.customer;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileManager {

    public static final String CACHE_NAME = "Cache";
    public static final String IMAGE_NAME = "Image";
    public static final String VIDEO_NAME = "Video";

    /**
     * Each constant is wrapped in separators so it can be appended straight onto a root path,
     * giving for example "/Cache/".
     */
    public static final String CACHE_PATH_NAME = File.separator + CACHE_NAME + File.separator;
    public static final String IMAGE_PATH_NAME = File.separator + IMAGE_NAME + File.separator;
    public static final String VIDEO_PATH_NAME = File.separator + VIDEO_NAME + File.separator;

    /**
     * 获取文件仓库根路径
     *
     * @return 文件根路径
     */
    public static String getRootPath(Context context) {
        String rootPath;
        if (checkMounted()) {
            rootPath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            rootPath = context.getFilesDir().getAbsolutePath() + CACHE_PATH_NAME;
        }
        return rootPath;
    }

    /**
     * 判断外部存储是否已挂载并且可以读写
     */
    public static boolean checkMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取文件图片根路径
     *
     * @return 文件图片根路径
     */
    public static String getImageCacheDirPath(Context context) {
        return getRootPath(context) + IMAGE_PATH_NAME;
    }

    /**
     * 获取文件视频根路径
     *
     * @return 文件视频根路径
     */
    public static String getVideoCacheDirPath(Context context) {
        return getRootPath(context) + VIDEO_PATH_NAME;
    }

    /**
     * 获取图片文件
     */
    public static File getImgFile(Context context) {
        File dir = new File(getImageCacheDirPath(context));
        // Missing parent folders are created first so the caller can write to the returned path at
        // once.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name has one-second resolution, so two calls within the same second return the same
        // path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        // Only the path is built here; the file itself is not created, unlike in getFileUri.
        File file = new File(dir.getAbsolutePath() + File.separator + imageFileName);
        return file;
    }

    /**
     * 获取视频文件
     */
    public static File getVideoFile(Context context) {
        File dir = new File(getVideoCacheDirPath(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = "VIDEO_" + timeStamp + ".mp4";
        File file = new File(dir.getAbsolutePath() + File.separator + videoFileName);
        return file;
    }

    /**
     * 创建图片/录像文件，可用于拍照/录像保存
     */
    public static File getFileUri(String kind) {

        //sd卡跟目录
        File dir = new File(Environment.getExternalStorageDirectory(), "my_external");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // kind is appended verbatim with no separator, so passing ".jpg" yields the timestamp
        // followed by ".jpg".
        String imageFileName = timeStamp + kind;
        File file = new File(dir, imageFileName);
        // A file already made in the same second is reused as is; a creation IOException is
        // rethrown unchecked, wrapped in RuntimeException.
        if (!file.exists())
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        return file;
    }

}
