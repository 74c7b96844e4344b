/*
 * Downloads the videos of video interact ads ahead of time into the app's cache folder, so that
 * the next video plays from a local file. addPreloadTask starts one download per URL on a
 * background thread (a URL already cached or being downloaded is skipped); getPlayUrl gives the
 * cached file's path when its download has finished, else the URL itself to play from the network.
 */
package com.lansania.common.util;

import android.content.Context;

import com.jlog.LManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreloadManager {
    private static volatile PreloadManager sInstance;

    private final File mCacheDir;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Set<String> mRunning = Collections.synchronizedSet(new HashSet<String>());

    private PreloadManager(Context context) {
        mCacheDir = new File(context.getApplicationContext().getCacheDir(), "interact_video");
    }

    public static PreloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PreloadManager.class) {
                if (sInstance == null) {
                    sInstance = new PreloadManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * position is where the video stands in the ad's list; it only goes into the log.
     */
    public void addPreloadTask(final String url, int position) {
        if (url == null || url.isEmpty() || cacheFile(url).exists() || !mRunning.add(url)) {
            return;
        }
        LManager.ilog("PreloadManager--preload position " + position + ": " + url);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File target = cacheFile(url);
                File part = new File(target.getPath() + ".part");
                try {
                    mCacheDir.mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    if (!part.renameTo(target)) {
                        part.delete();
                    }
                } catch (Exception e) {
                    part.delete();
                    LManager.elog("PreloadManager--preload failed: " + url + " " + e);
                } finally {
                    mRunning.remove(url);
                }
            }
        });
    }

    public String getPlayUrl(String url) {
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    private File cacheFile(String url) {
        return new File(mCacheDir, md5(url));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
