/*
 * Resolves picker Uris to file paths, writes bitmaps as JPEG, and loads images from local paths or
 * http(s) URLs off the main thread. setThumbnailView first checks a memory cache keyed by path
 * plus size mode, otherwise queues work on a three-thread pool. There decode reads all bytes
 * through readBytes, picks a power-of-two sample size, caches a successful result and posts it
 * back through one main-thread Handler. The cache, pool and Handler are static and shared by every
 * caller.
 */
package com.obteria.macyandlarry.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片工具：Uri 转文件路径、保存图片、异步加载图片(本地路径或 http 地址)
 */
public class ImageUtil {

    /**
     * Target edge in pixels for thumbnail mode; decode keeps halving only while both sides stay at
     * or above it.
     */
    private static final int THUMBNAIL_SIZE = 120;
    private static final int TIME_OUT = 15 * 1000;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    /**
     * Capacity counts bytes, not entries, because sizeOf returns each bitmap's pixel memory; a
     * 512x512 ARGB_8888 bitmap takes 2048 x 512 = 1 MB, so four of them fill it.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    public interface ImageCallback {
        void loadImage(Bitmap bitmap, String path);
    }

    /**
     * 相册、录像等返回的 Uri 对应的文件路径
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                String[] projection = {MediaStore.MediaColumns.DATA};
                // Queries the provider for its DATA column; a provider without that column gives
                // index -1 and the method falls through to null.
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
        // Any other scheme, or none, falls back to the raw path part of the Uri.
        return uri.getPath();
    }

    /**
     * 以 JPEG 保存图片
     */
    public static void saveImage(String path, Bitmap bitmap) {
        if (TextUtils.isEmpty(path) || bitmap == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            // Missing parent directories are created first; otherwise the FileOutputStream would
            // throw, and the exception would be logged with nothing written.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    /**
     * 异步加载图片，加载完在主线程回调(失败时 bitmap 为 null)
     *
     * @param path      本地路径或 http 地址
     * @param thumbnail true 按缩略图大小采样，false 按屏幕大小采样
     */
    public static void setThumbnailView(final String path, ImageView imageView, Context context,
                                        final ImageCallback callback, final boolean thumbnail) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Thumbnail and full-screen decodes of the same path are cached separately, for example
        // "a.jpg#t" and "a.jpg#f".
        final String key = path + (thumbnail ? "#t" : "#f");
        Bitmap cached = sCache.get(key);
        if (cached != null) {
            // A cache hit is delivered synchronously on the caller's thread before this method
            // returns, while a miss arrives later through the main-thread Handler.
            callback.loadImage(cached, path);
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int reqWidth = thumbnail ? THUMBNAIL_SIZE : dm.widthPixels;
        final int reqHeight = thumbnail ? THUMBNAIL_SIZE : dm.heightPixels;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, reqWidth, reqHeight);
                if (bitmap != null) {
                    // Only successful decodes are cached, so a failed path is tried again on the
                    // next call.
                    sCache.put(key, bitmap);
                }
                // Posted even when bitmap is null, so the callback always learns of a failure.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.loadImage(bitmap, path);
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int reqWidth, int reqHeight) {
        try {
            byte[] data = readBytes(path);
            if (data == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int inSampleSize = 1;
            int width = options.outWidth;
            int height = options.outHeight;
            // For example, 1000x800 with a 120 request goes to 500x400 (2), then 250x200 (4);
            // 125x100 fails the test, so inSampleSize is 4 and the bitmap comes out about 250x200.
            while (width / 2 >= reqWidth && height / 2 >= reqHeight) {
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Throwable e) {
            LogUtil.e("load image failed: " + path + " " + e);
            return null;
        }
    }

    public static byte[] readBytes(String path) throws Exception {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setConnectTimeout(TIME_OUT);
                conn.setReadTimeout(TIME_OUT);
                // A non-200 status gives null rather than an exception, while I/O errors propagate
                // to the caller.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = conn.getInputStream();
            } else {
                String filePath = path.startsWith("file://") ? path.substring("file://".length()) : path;
                File file = new File(filePath);
                if (!file.exists()) {
                    return null;
                }
                in = new FileInputStream(file);
            }
            // The whole body is read into memory in 8 KB chunks, because decode needs the full
            // array for both of its passes.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
