/*
 * ImageDownloader over plain HTTP GET. Files go to the app's cache folder "sdk_image_cache", named
 * by each bean's key; a file that exists and is not empty counts as cached. Downloads run one
 * after another on a background thread; a failed download leaves no file and is tried again on
 * the next download call.
 */
package com.valderia.core.func.base;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;
import com.valderia.core.utils.text.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cached set only remembers beans. Every lookup checks the file on disk again, so a file
 * removed outside this class is never reported as cached.
 */
public class ImageLoaderImpl implements ImageDownloader {
    private static final String TAG = "ImageLoader";
    private final File cacheDir;
    /**
     * The background download loop adds to this set while main-thread callers read it, hence a
     * concurrent set.
     */
    private final Set<ImageDownloadBean> cached = ConcurrentHashMap.newKeySet();

    public ImageLoaderImpl(Context context) {
        cacheDir = new File(context.getCacheDir(), "sdk_image_cache");
        // The folder is created up front so that fetch can write into it. If it already exists,
        // nothing changes.
        cacheDir.mkdirs();
    }

    private File fileOf(ImageDownloadBean bean) {
        // The bean's key is used unchanged as the file name.
        return new File(cacheDir, bean.getKey());
    }

    private boolean isCached(ImageDownloadBean bean) {
        if (bean == null || StringUtil.isBlank(bean.getKey())) {
            return false;
        }
        File file = fileOf(bean);
        return file.isFile() && file.length() > 0;
    }

    @Override
    public void download(List<ImageDownloadBean> beans, final DownloadListener listener) {
        // The list is copied so that later changes by the caller do not reach the background loop.
        // A null list becomes empty, and the listener is still called.
        final List<ImageDownloadBean> list = beans == null ? new ArrayList<ImageDownloadBean>() : new ArrayList<>(beans);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (ImageDownloadBean bean : list) {
                    // A file already on disk is recorded without touching the network.
                    if (isCached(bean)) {
                        cached.add(bean);
                    } else if (bean != null && !StringUtil.isBlank(bean.getKey()) && fetch(bean)) {
                        cached.add(bean);
                    }
                }
                // onFinish runs once on the main thread after the whole list, whether or not any
                // download succeeded.
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish();
                        }
                    });
                }
            }
        });
    }

    private boolean fetch(ImageDownloadBean bean) {
        File target = fileOf(bean);
        // Bytes go to a ".part" file and are renamed only when complete, so a half-written file
        // never appears under the name that isCached checks.
        File part = new File(cacheDir, bean.getKey() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(bean.getUrl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 fails before the part file is opened, so nothing is
            // written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // The rename happens only when at least one byte arrived; an empty body returns false.
            return part.length() > 0 && part.renameTo(target);
        } catch (Exception e) {
            LogUtil.e(TAG, "download " + bean + " failed:" + e);
            // After any exception the partial file is removed, so the next download starts from
            // nothing.
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Checks the cached files of the given beans: a file that is empty or does not decode as an
     * image is deleted (so the next download fetches it again); the others are recorded as cached.
     */
    @Override
    public void checkImageCacheValidity(List<ImageDownloadBean> beans) {
        if (beans == null) {
            return;
        }
        for (ImageDownloadBean bean : beans) {
            if (bean == null || StringUtil.isBlank(bean.getKey())) {
                continue;
            }
            File file = fileOf(bean);
            if (!file.exists()) {
                cached.remove(bean);
                continue;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image header, so no bitmap memory is allocated. A
            // file that does not decode leaves the width and height not above 0.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (file.length() == 0 || options.outWidth <= 0 || options.outHeight <= 0) {
                file.delete();
                cached.remove(bean);
            } else {
                cached.add(bean);
            }
        }
    }

    @Override
    public String getImageCache(ImageDownloadBean bean) {
        // Returns null when the file is missing or empty, so callers must handle null.
        return isCached(bean) ? fileOf(bean).getAbsolutePath() : null;
    }

    @Override
    public Set<ImageDownloadBean> getImageCacheSet() {
        // This is a new set filtered by the disk check, so beans whose file has gone are left out.
        // The stored set itself is not pruned.
        Set<ImageDownloadBean> result = new HashSet<>();
        for (ImageDownloadBean bean : cached) {
            if (isCached(bean)) {
                result.add(bean);
            }
        }
        return result;
    }
}
