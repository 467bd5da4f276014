/*
 * Helpers for photos in local files: they read the EXIF rotation, turn a bitmap upright, and
 * decode a file at a reduced size that fits a target box. readPictureDegree returns the angle in
 * the form rotaingImageView takes. When rotaingImageView or decodeFromFile produces a new bitmap,
 * it recycles its input, so a caller must keep only the returned bitmap.
 */
package com.evrorio.bxddbroker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片处理工具
 */
public class ImageUtils {

    /**
     * 读取图片EXIF中的旋转角度
     *
     * @return 0、90、180或270
     */
    public static int readPictureDegree(String path) {
        // Stays 0 when the file has no orientation tag, holds a flipped or other value, or cannot
        // be read.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // A read failure is logged and treated as no rotation instead of being thrown.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        // Null passes through. Any multiple of 360, including 0 and -360, needs no work and
        // returns the same object, so nothing is recycled.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The true filter flag smooths the rotated pixels instead of taking the nearest one.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the source itself, so only a distinct source is recycled. After
        // a real rotation, the caller's old reference must not be drawn.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 按目标宽高采样解码本地图片，宽高不大于0时按屏幕大小
     *
     * @param scaleToFit true时再把结果缩放到不超过目标宽高
     * @return 解码失败时返回null
     */
    public static Bitmap decodeFromFile(Context context, String path, int width, int height, boolean scaleToFit) {
        // If either dimension is not positive, both are replaced with the window size.
        if (width <= 0 || height <= 0) {
            width = AndroidUtils.getWindowWidth(context);
            height = AndroidUtils.getWindowHeight(context);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        // An unreadable or non-image file leaves the sizes non-positive, and the method returns
        // null before any full decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the power-of-two sample size while the next halving still covers both targets.
        // Example: for a 4000x3000 file and a 1000x700 box, halving by 2 gives 2000x1500 and by 4
        // gives 1000x750, both enough; by 8 gives 500, which is too small. The result is 4 and a
        // 1000x750 decode.
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !scaleToFit) {
            return bitmap;
        }
        // One factor keeps the aspect ratio and fits both sides. For 1000x750 and an 800x800 box,
        // min(0.8, 1.067) is 0.8, which gives 800x600.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // A bitmap that already fits is never enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        // Taking the max with 1 keeps a very thin image from rounding to a zero size, which
        // createScaledBitmap rejects.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
