// Stand-in for the Umeng social SDK's share image: holds the image the app hands over.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private Bitmap mBitmap;
    private byte[] mBytes;
    private int mResId;

    public UMImage(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public UMImage(Context context, byte[] bytes) {
        mBytes = bytes;
    }

    public UMImage(Context context, int resId) {
        mResId = resId;
    }
}
