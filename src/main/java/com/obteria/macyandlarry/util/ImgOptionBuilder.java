/*
 * Builds Universal-Image-Loader display options for avatars, full images and thumbnails. All three
 * cache in memory and on disk and decode to RGB_565, which uses half the memory per pixel of
 * ARGB_8888; they differ only in placeholders and scaling.
 */
package com.obteria.macyandlarry.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renlavik.eduxin.liaoning.R;

/**
 * Universal-Image-Loader 的显示参数：头像、原图、缩略图三种。
 */
public class ImgOptionBuilder {

    private ImgOptionBuilder() {
    }

    /**
     * 头像：加载中、地址为空、加载失败都显示给定的默认图。
     */
    public static DisplayImageOptions getHeaderOptions(int defaultDrawable) {
        // A new options object is built on each call, so the given default drawable applies only
        // to that object.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultDrawable)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 原图：按控件大小缩放，失败时显示资源默认图。
     */
    public static DisplayImageOptions getSourseImgOptions() {
        // EXACTLY decodes down to the target view's size, unlike the thumbnail's power-of-two
        // steps; no loading placeholder is set here.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.resource_default)
                .showImageOnFail(R.drawable.resource_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 缩略图：加载中、为空、失败都显示资源默认图，按 2 的幂缩小。
     */
    public static DisplayImageOptions getThumbImgOptions() {
        // One placeholder covers loading, empty and failure, so a missing image looks the same as
        // one still loading.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.resource_default)
                .showImageForEmptyUri(R.drawable.resource_default)
                .showImageOnFail(R.drawable.resource_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
