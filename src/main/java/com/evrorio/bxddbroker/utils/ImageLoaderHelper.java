/*
 * Wraps Universal Image Loader behind a lazily created singleton that owns one set of default
 * display options, showing img_default for empty URIs and failures. init configures the global
 * ImageLoader once, and every display method sends network, local-file or assets paths through it.
 * init must therefore run before any display call.
 */
package com.evrorio.bxddbroker.utils;

import android.content.Context;
import android.widget.ImageView;

import com.evrorio.bxddbroker.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载(Universal Image Loader)，使用前先在Application中调用{@link #init(Context)}
 */
public class ImageLoaderHelper {

    /**
     * Created on the first getInstance call.
     */
    private static ImageLoaderHelper mInstance;

    private DisplayImageOptions mDefaultOptions;

    private ImageLoaderHelper() {
        // These defaults enable neither memory nor disk caching. Only the builder overload turns
        // both on.
        mDefaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.img_default)
                .showImageOnFail(R.mipmap.img_default)
                .build();
    }

    public static ImageLoaderHelper getInstance() {
        if (mInstance == null) {
            synchronized (ImageLoaderHelper.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoaderHelper();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        // A second init call is ignored, so the first configuration stays in force.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // Uses the application context so the global loader does not keep a passed Activity. LIFO
        // order loads the most recently requested images first, and the disk cache is capped at 50
        // MB with MD5-hashed file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(mDefaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, mDefaultOptions);
    }

    public void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, mDefaultOptions, listener);
    }

    /**
     * 使用调用方的显示选项，并加上内存和磁盘缓存
     */
    public void displayImage(String url, ImageView imageView, DisplayImageOptions.Builder builder) {
        // Caching is set on the caller's builder itself before it is built.
        DisplayImageOptions options = builder.cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 显示本地文件
     *
     * @param path 文件的绝对路径
     */
    public void displayFromSDCard(String path, ImageView imageView) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView, mDefaultOptions);
    }

    /**
     * 显示assets中的图片
     *
     * @param path assets下的相对路径，如"companyIcons/a.png"
     */
    public void dispalyFromAssets(String path, ImageView imageView) {
        ImageLoader.getInstance().displayImage("assets://" + path, imageView, mDefaultOptions);
    }
}
