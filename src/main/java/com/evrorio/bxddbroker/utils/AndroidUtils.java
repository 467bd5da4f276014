/*
 * Static helpers over Android system APIs: density conversion, version branches for colors,
 * drawables and backgrounds, a device identifier, the app version, screen size, soft keyboard
 * control, intent resolution and local bitmap loading. The methods are independent of each other.
 * The only state is the fallback device id kept in the device SharedPreferences file.
 */
package com.evrorio.bxddbroker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.util.List;
import java.util.UUID;

/**
 * 与Android系统相关的工具方法
 */
public class AndroidUtils {

    /**
     * Name of the preferences file and key that hold the fallback device id.
     */
    private static final String DEVICE_PREFS = "device";
    private static final String DEVICE_ID_KEY = "device_id";

    /**
     * dp转换为px
     */
    public static float dp2px(Context context, int dp) {
        // Multiplies by screen density without rounding. For example, 10 dp at density 3.0 gives
        // 30.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getColor(Context context, int colorRes) {
        // Context.getColor exists from API 23. Older versions use the Resources form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorRes);
        }
        return context.getResources().getColor(colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        // Context.getDrawable exists from API 21. Older versions use the Resources form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(drawableRes);
        }
        return context.getResources().getDrawable(drawableRes);
    }

    /**
     * 设备唯一标识：优先使用ANDROID_ID，取不到时使用保存在本地的随机UUID
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The fallback id is generated once and then read back, so it stays the same until the
        // app's data is cleared.
        SharedPreferences sp = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        id = sp.getString(DEVICE_ID_KEY, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is returned.
            sp.edit().putString(DEVICE_ID_KEY, id).commit();
        }
        return id;
    }

    /**
     * 当前应用的版本名称(versionName)
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package or a null versionName yields an empty string, never null.
        return "";
    }

    public static int getWindowWidth(Context context) {
        // Pixel sizes come from the current display metrics, so they follow orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInputMethodManager(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Uses the view's window token. Flag 0 hides the keyboard no matter how it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     */
    public static void showInputMethodManager(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus is requested first, because the keyboard is shown for the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 是否有Activity可以处理该Intent
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones startActivity can reach with this intent.
        List<?> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * 按ImageView(未布局时按屏幕)大小采样加载本地图片
     */
    public static void loadBitmap(ImageView imageView, String path) {
        if (imageView == null || TextUtils.isEmpty(path)) {
            return;
        }
        DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
        // Before layout the view reports size 0, so the screen size becomes the decode target.
        int width = imageView.getWidth() > 0 ? imageView.getWidth() : dm.widthPixels;
        int height = imageView.getHeight() > 0 ? imageView.getHeight() : dm.heightPixels;
        Bitmap bitmap = ImageUtils.decodeFromFile(imageView.getContext(), path, width, height, false);
        // When decoding fails, the view keeps its current image.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        // View.setBackground exists from API 16. Earlier versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setBackground(View view, int drawableRes) {
        view.setBackgroundResource(drawableRes);
    }
}
