/*
 * Shows a picture from a URL inside a FrameLayout that holds one stretched child ImageView, with
 * an optional placeholder and a centered spinner while loading. setImageURL builds a NetRunnable
 * and hands it to a background thread. The runnable first reads a file in the app cache directory
 * named after the URL, and downloads the image over HTTP GET only when that file is empty or
 * missing, or cannot be decoded. Downloaded bytes are kept in memory so that one buffer is both decoded, with a sample
 * size based on the view's size, and written to the cache. The bitmap is applied on the main
 * thread, where the spinner is removed, and detaching the view flags the latest request as
 * cancelled.
 */
package com.valderia.core.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.app.ThreadUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import branelin.androidx.core.view.ViewCompat;

/**
 * 支持网络图片加载的ImageView
 */
public class UrlImageView extends FrameLayout {

    /**
     * Retries, 3 seconds apart, after the first network try of an image fails.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * 委托的ImageView
     */
    private final ImageView imageView;
    /**
     * 圆形进度条
     */
    private ProgressBar bar;
    /**
     * 进度条的位置参数
     */
    private FrameLayout.LayoutParams barParams;
    /**
     * 请求网络图片的Runnable
     */
    private NetRunnable runnable;

    /**
     * 用户在代码中直接new的时候
     */
    public UrlImageView(Context context) {
        this(context, null);
    }

    /**
     * 用户在xml中写的时候
     */
    public UrlImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 默认的style属性
     */
    public UrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        // FIT_XY stretches the bitmap to the view's exact bounds, so the aspect ratio is not kept.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The child fills this layout, so the sizes that realImageViewWith and realImageViewHeight
        // read from this FrameLayout also describe the image area.
        addView(imageView, params);
    }

    /**
     * 添加一个圆形进度条
     */
    private void showProgressBar() {
        // The spinner and its layout params are created only once and reused by later loads. 35dp
        // becomes 70px at a display density of 2.0.
        if (bar == null) {
            bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
            int screenWid = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
            int screenHig = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
            barParams = new FrameLayout.LayoutParams(screenWid, screenHig);
            barParams.gravity = Gravity.CENTER;
        }
        // addView throws if the child already has a parent, so a spinner left from an earlier load
        // is detached first.
        if (bar != null && bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        addView(bar, barParams);
    }

    /**
     * 移除圆形进度条
     */
    private void dismissProgressBar() {
        // Removal is skipped when the spinner is not attached to a window, for example when it was
        // never shown because isShowBottom was false.
        if (bar != null && ViewCompat.isAttachedToWindow(bar)) {
            this.removeView(bar);
        }
    }

    /**
     * 设置图片的Url
     *
     * @param imageUrl 图片的路径
     */
    public void setImageURL(String imageUrl) {
        setImageURL(imageUrl, 0);
    }

    /**
     * 设置图片的Url
     *
     * @param imageUrl 图片的路径
     */
    public void setImageURLByPlaceholder(String imageUrl) {
        // The placeholder is looked up by resource name at runtime. A result of 0 means no
        // placeholder is drawn, because of the check in the three-argument setImageURL.
        int placeholder = ResourceUtil.getIdByReflection(getContext(), "drawable", "mobile_default_placeholder");
        // Passing false means this path never shows the spinner.
        setImageURL(imageUrl, placeholder,false);
    }

    /**
     * 设置图片的Url
     *
     * @param imageUrl    图片的路径
     * @param placeholder 占位图的资源id
     */
    public void setImageURL(String imageUrl, int placeholder) {
        setImageURL(imageUrl, placeholder, true);
    }

    /**
     * 设置图片的Drawable
     *
     * @param drawable 新的图片
     */
    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /**
     * 设置图片的Url
     *
     * @param imageUrl     图片的路径
     * @param placeholder  占位图的资源id
     * @param isShowBottom true:显示圆形进度条   false不显示
     */
    public void setImageURL(String imageUrl, int placeholder, boolean isShowBottom) {
        // A placeholder id of 0 leaves the current image in place.
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        // With a null or empty URL no request is made, so a spinner from an earlier call stays
        // until that call finishes.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (isShowBottom) {
            showProgressBar();
        }
        // The cache flag is always true here, so every load tries the cache file before the
        // network. The field keeps only the newest runnable, and that is the one
        // onDetachedFromWindow cancels.
        if (runnable != null) {
            runnable.setCancel(true);
        }
        runnable = new NetRunnable(this, true, imageUrl);
        final NetRunnable task = runnable;
        // Posting through the ImageView defers the start until the main thread handles the
        // message, which gives layout a chance to set getWidth/getHeight before the sample size is
        // computed.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runInBackground(task);
            }
        });
    }

    /**
     * 获取ImageView实际的宽度(设备的宽高需要考虑)
     */
    public int realImageViewWith() {
        // Each fallback is used only while the result is still not positive. The measured width
        // comes first, then the layout width, then the ImageView max width, then the screen width.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int realWidth = getWidth();
        if (realWidth <= 0) {
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so they fall through to
            // the next source.
            realWidth = layoutParams.width;
        }
        if (realWidth <= 0) {
            // The ImageView max width is Integer.MAX_VALUE unless it was set, and that unset
            // value also falls through to the screen width.
            realWidth = imageView.getMaxWidth();
        }
        if (realWidth <= 0 || realWidth == Integer.MAX_VALUE) {
            realWidth = displayMetrics.widthPixels;
        }
        LogUtil.e("utils","ImageView实际的宽度:" + realWidth);
        return realWidth;
    }

    /**
     * 获取ImageView实际的高度(设备的高度需要考虑)
     */
    public int realImageViewHeight() {
        // Uses the same fallback order as realImageViewWith, applied to heights and the screen
        // height.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int realHeight = getHeight();
        if (realHeight <= 0) {
            realHeight = layoutParams.height;
        }
        if (realHeight <= 0) {
            realHeight = imageView.getMaxHeight();
        }
        if (realHeight <= 0 || realHeight == Integer.MAX_VALUE) {
            realHeight = displayMetrics.heightPixels;
        }
        LogUtil.e("utils","ImageView实际的高度:" + realHeight);

        return realHeight;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.i("utils","UrlImageView---onDetachedFromWindow");
        // The flag is read when a load method starts, including each network retry, and again
        // before a bitmap is shown. Clearing the drawable releases the current bitmap from the
        // view.
        if (runnable != null) {
            runnable.setCancel(true);
            imageView.setImageDrawable(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (runnable != null && runnable.isCancel) {
            runnable = new NetRunnable(this, true, runnable.imagePath);
            final NetRunnable task = runnable;
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.runInBackground(task);
                }
            });
        }
    }

    /**
     * 根据有无缓存请求图片
     */
    private static class NetRunnable implements Runnable {
        /**
         * 此UrlImageView的弱引用
         */
        private final WeakReference<UrlImageView> ref;
        /**
         * 是否优先使用本地缓存
         */
        private final boolean isUseCache;
        /**
         * 图片的路径
         */
        private final String imagePath;
        /**
         * 是否已经取消请求
         */
        private volatile boolean isCancel;
        /**
         * Network tries made so far; after MAX_RETRIES retries the load is given up.
         */
        private int tries;

        /**
         * Only a weak reference to the view is kept, so a pending or retrying request does not
         * keep a detached view in memory.
         */
        NetRunnable(UrlImageView imageView, boolean isHaveCache, String url) {
            this.isUseCache = isHaveCache;
            this.imagePath = url;
            ref = new WeakReference<>(imageView);
        }

        public void setCancel(boolean cancel) {
            // volatile makes a flag set on the main thread visible to the background thread that
            // runs the load.
            isCancel = cancel;
        }

        @Override
        public void run() {
            // When the flag is set, the network path is reached only from useCacheImage, once no
            // usable cache file is found.
            if (isUseCache) {
                useCacheImage();
            } else {
                useNetWorkImage();
            }
        }

        /**
         * 使用网络加载图片
         */
        private void useNetWorkImage() {
            // Each retry calls this method again; the cancel flag or the retry limit ends the loop.
            if (isCancel || tries++ > MAX_RETRIES) {
                return;
            }
            LogUtil.i("utils","UrlImageView---start image fetch");
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            try {
                urlConnection = (HttpURLConnection) new URL(imagePath)
                        .openConnection();
                urlConnection.setRequestMethod("GET");
                // The connect and read timeouts are 5 seconds each, so a stalled server raises an
                // exception and leads to a retry.
                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setReadTimeout(5 * 1000);
                int responseCode = urlConnection.getResponseCode();
                // Any status other than 200, including redirects, goes to the retry branch.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = urlConnection.getInputStream();
                    // 将网络流读取到字节数组输出流
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
                        byte[] arr = new byte[1024];
                        int len;
                        // The whole body is buffered, so memory use grows with the image size. A
                        // read error abandons the partial body and leads to a retry.
                        while ((len = is.read(arr)) > -1) {
                            bos.write(arr, 0, len);
                        }
                        bos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    // 从字节输出流再转回字节输入流(以便缓存和显示共用同一份数据)
                    final InputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
                    // getCompressBitmap reads this stream to its end, which makes the reset below
                    // necessary.
                    final Bitmap bitmap = getCompressBitmap(inputStream);
                    // 将网络图片加载进缓存
                    inputStream.reset();
                    cacheImage(inputStream);
                    // If the view has been collected, the bitmap is decoded and cached but never
                    // shown.
                    final UrlImageView target = ref.get();
                    if (target != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isCancel) {
                                    return;
                                }
                                target.dismissProgressBar();
                                target.imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } else {
                    LogUtil.e("utils","UrlImageView---server error:" + responseCode);
                    urlConnection.disconnect();
                    urlConnection = null;
                    // Waits 3 seconds and then tries again with the same URL, up to MAX_RETRIES
                    // times.
                    Thread.sleep(3000);
                    useNetWorkImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("utils","UrlImageView---server exception:" + e);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    is = null;
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    urlConnection = null;
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Any exception, including a malformed URL or a decode error, leads to the same
                // 3-second wait and retry.
                useNetWorkImage();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        /**
         * 使用本地缓存
         */
        private void useCacheImage() {
            // The view is resolved once here and the same strong reference is reused in the posted
            // runnable, so it cannot be collected before the bitmap is set.
            if (isCancel) {
                return;
            }
            final UrlImageView target = ref.get();
            if (target == null) {
                return;
            }
            File cacheDir = GlobalContextHolder.get().getCacheDir();
            // The cache file name comes from the URL with its slashes removed, so the same URL
            // always maps to the same file.
            File file = new File(cacheDir, getURLPath());
            // File.length() returns 0 for a file that does not exist, so a missing file and an
            // empty file both lead to a download.
            if (file.length() > 0) {
                FileInputStream fis;
                try {
                    fis = new FileInputStream(file);
                    // The cached file is decoded with the view's current size, so the same file
                    // can give different sample sizes in views of different sizes.
                    final Bitmap bitmap = getCompressBitmap(fis);
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap == null) {
                        useNetWorkImage();
                        return;
                    }
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isCancel) {
                                return;
                            }
                            target.dismissProgressBar();
                            target.imageView.setImageBitmap(bitmap);
                        }
                    });
                    LogUtil.i("utils","UrlImageView---use cache");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // The "use network" log line is written only after the download and all of its
                // retries have returned.
                useNetWorkImage();
                LogUtil.i("utils","UrlImageView---use network");
            }
        }

        /**
         * 压缩图片
         */
        public Bitmap getCompressBitmap(InputStream is) {
            // The input is copied into memory because decoding needs two passes, and a
            // ByteArrayInputStream can be rewound for the second one.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] arr = new byte[1024];
                int len;
                while ((len = is.read(arr)) > -1) {
                    bos.write(arr, 0, len);
                }
                bos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 将字节数组输出流再转成字节数组输入流(以便重置后再次解码)
            final InputStream inputStream = new ByteArrayInputStream(bos.toByteArray());

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds true, no pixels are allocated and the result is null. Only
            // outWidth and outHeight are filled in for getInSampleSize.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            options.inSampleSize = getInSampleSize(options);
            options.inJustDecodeBounds = false;

            try {
                // Rewinds to the start so the real decode reads the full data again after the
                // bounds pass.
                inputStream.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The second decode uses inSampleSize to scale the bitmap down. The result can be null
            // if the bytes are not a decodable image.
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            return bitmap;
        }

        /**
         * 获取压缩比
         */
        public int getInSampleSize(BitmapFactory.Options options) {
            final int realIamgeWidth = options.outWidth;
            LogUtil.d("utils","网络图片实际的宽度:" + realIamgeWidth);
            final int realIamgeHeight = options.outHeight;
            LogUtil.d("utils","网络图片实际的高度:" + realIamgeHeight);
            int inSampleSize = 1;
            int realViewWidth = 0;
            int realViewHeight = 0;
            // If the view has been collected, both view sizes stay 0.
            if (ref.get() != null) {
                realViewWidth = ref.get().realImageViewWith();
                realViewHeight = ref.get().realImageViewHeight();
            }

            // Sampling starts only when the image is larger than the view on some side. Example: a
            // 1000x800 image in a 300x200 view gives round(3.33)=3 and round(4.0)=4, so the result
            // is 4.
            if (realIamgeWidth > realViewWidth || realIamgeHeight > realViewHeight) {
                inSampleSize = Math.max(Math.round((float) realIamgeWidth / (float) realViewWidth),
                        Math.round((float) realIamgeHeight / (float) realViewHeight));
            }
            // The value is at least 1 whenever the image fits inside the view on both sides.
            LogUtil.d("utils","压缩比率:" + inSampleSize);
            return inSampleSize;
        }

        /**
         * 缓存图片
         */
        private void cacheImage(InputStream is) {
            FileOutputStream fos = null;
            try {
                File cacheDir = GlobalContextHolder.get().getCacheDir();
                File file = new File(cacheDir, getURLPath());
                // FileOutputStream replaces any existing file, so a new download overwrites the
                // older cached copy of the same URL.
                fos = new FileOutputStream(file);
                // 将输入流写入缓存文件
                byte[] arr = new byte[1024];
                int len;
                // The stream must already be rewound to its start, as useNetWorkImage does, or the
                // file is written empty and the next load treats it as a cache miss.
                while ((len = is.read(arr)) != -1) {
                    fos.write(arr, 0, len);
                }
                LogUtil.i("utils","UrlImageView---cache image success");
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write is logged only. The bitmap is still shown, and a partially
                // written file can remain for later loads.
                LogUtil.e("utils","UrlImageView---cache image fail:" + e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 解析图片路径
         */
        private String getURLPath() {
            StringBuilder strBuilder = new StringBuilder();
            // Removing the "/" separators turns the URL into a single file name. For example,
            // "a/b/c.png" becomes "abc.png". Other characters, such as ':' or '?', are kept
            // unchanged.
            String[] path = imagePath.split("/");
            for (String str : path) {
                strBuilder.append(str);
            }
            LogUtil.e("utils","UrlImageView---getURLPath：" + strBuilder);
            return strBuilder.toString();
        }

    }

}
