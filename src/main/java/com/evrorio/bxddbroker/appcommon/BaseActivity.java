/*
 * Gives every screen a shared lifecycle. The first setContentView looks up the header's right text
 * and runs the subclass's three init hooks once. onCreate and onDestroy keep the activity in
 * ActivityStack, and onResume and onPause report to MobclickAgent. Static counters shared by all
 * instances tell when the whole app goes to the background and comes back, which drives the
 * recorded use time and each screen's enterForground. The header, status bar, toast and log
 * helpers find views by the shared header ids and skip any that the layout lacks.
 */
package com.evrorio.bxddbroker.appcommon;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.behavior.BehaviorInfo;
import com.evrorio.bxddbroker.utils.ActivityStack;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity的基类：子类在onCreate里只调用setContentView，之后由基类依次调用
 * onInitViews、onInitListeners、onInitData；并提供标题栏、提示和状态栏的辅助方法。
 */
public class BaseActivity extends FragmentActivity implements InitializationInterface {

    public static final String TAG = "BaseActivity";

    /**
     * 应用进入后台的次数，每个界面据此判断应用是否从后台回到了前台
     */
    private static int sBackgroundTimes = 0;
    /**
     * Counts instances across the whole app that are between onStart and onStop; zero means no
     * screen is started, which is taken as the app being in the background.
     */
    private static int sStartedCount = 0;
    /** 应用本次进入前台的时间，回到后台时记录这段使用时长 */
    private static long sForegroundTime;
    /**
     * Starts at -1 so it differs from sBackgroundTimes, which starts at 0 and only grows; this
     * makes the first onStart of each instance call enterForground.
     */
    private int mForegroundTimes = -1;

    protected Context context;
    protected TextView mRightTv;
    /**
     * Makes the init hooks run only on the first setContentView; later calls just swap the layout
     * and look mRightTv up again.
     */
    private boolean mInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityStack.getStack().add(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up before the hooks so onInitData can already call setRightText; it stays null
        // when the layout has no header_right_text.
        mRightTv = (TextView) findViewById(R.id.header_right_text);
        if (!mInitialized) {
            mInitialized = true;
            // Views come first so the listeners have targets, and data comes last so it can fill
            // views that already have their listeners.
            onInitViews();
            onInitListeners();
            onInitData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The post-increment tests the old count: the first started screen sees 0, stamps the time
        // and makes the count 1; a second screen started on top sees 1 and keeps the stamp.
        if (sStartedCount++ == 0) {
            sForegroundTime = System.currentTimeMillis();
        }
        // Example: a new screen holds -1 against 0 and fires. After the app goes to the background
        // the counter is 1, so each screen started again sees its stored 0, fires once and stores
        // 1.
        if (mForegroundTimes != sBackgroundTimes) {
            mForegroundTimes = sBackgroundTimes;
            enterForground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When one screen opens another, the platform starts the new one before stopping the old
        // one, so the count stays above zero and only leaving the app brings it to zero.
        if (--sStartedCount == 0) {
            sBackgroundTimes++;
            // The span runs from the onStart that found the count at 0 to this last onStop.
            BehaviorInfo.recordUseTime(sForegroundTime, System.currentTimeMillis());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, pairing with the add in onCreate.
        ActivityStack.getStack().remove(this);
        super.onDestroy();
    }

    /**
     * 界面首次显示，或应用从后台回到前台时调用
     */
    protected void enterForground() {
    }

    @Override
    public void onInitViews() {
    }

    @Override
    public void onInitListeners() {
    }

    @Override
    public void onInitData() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 设置标题，返回键关闭当前界面
     */
    public void setTitle(String title) {
        setTitle(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default back action used when the caller gives no listener.
                finish();
            }
        });
    }

    /**
     * Missing title or back views are skipped, so layouts without a header work too.
     */
    public void setTitle(String title, View.OnClickListener backListener) {
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        if (titleTv != null) {
            titleTv.setText(title);
        }
        View back = findViewById(R.id.header_back_ib);
        if (back != null) {
            back.setOnClickListener(backListener);
        }
    }

    public void setRightText(String text, View.OnClickListener listener) {
        if (mRightTv != null) {
            mRightTv.setText(text);
            mRightTv.setOnClickListener(listener);
            setViewVisibility(mRightTv);
        }
    }

    public void setRightImg(int resId, View.OnClickListener listener) {
        setHeaderImg(R.id.header_right_iv, resId, listener);
    }

    /**
     * The first pair goes to header_right_iv_2 and the second to header_right_iv, so one-image and
     * two-image screens share header_right_iv for the image given last.
     */
    public void setRightImg(int resId, View.OnClickListener listener, int resId2, View.OnClickListener listener2) {
        setHeaderImg(R.id.header_right_iv_2, resId, listener);
        setHeaderImg(R.id.header_right_iv, resId2, listener2);
    }

    private void setHeaderImg(int viewId, int resId, View.OnClickListener listener) {
        ImageView imageView = (ImageView) findViewById(viewId);
        if (imageView != null) {
            imageView.setImageResource(resId);
            imageView.setOnClickListener(listener);
            setViewVisibility(imageView);
        }
    }

    public void setStatusBarTintColor(int color) {
        // Window.setStatusBarColor exists from API level 21.
        getWindow().setStatusBarColor(color);
    }

    /**
     * 以图片资源的颜色作为状态栏颜色
     */
    public void setStatusBarTintResource(int resId) {
        setStatusBarTintColor(getResourceColor(this, resId));
    }

    /**
     * Package-private and static so BaseFragment can reuse it. A ColorDrawable gives its colour, a
     * BitmapDrawable gives its top-left pixel, and any other drawable falls back to
     * R.color.theme_color.
     */
    static int getResourceColor(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId, null);
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
        }
        return context.getResources().getColor(R.color.theme_color, null);
    }

    /**
     * The raw result goes only to the verbose log; the user sees a fixed success text.
     */
    public void showSuccessMsg(String result) {
        v(result);
        t("操作成功");
    }

    public void showErrorMsg(String errorMsg) {
        // Callers may pass null for codes they do not map, and the generic failure text is shown
        // instead.
        t(errorMsg == null ? "操作失败" : errorMsg);
    }

    public void setViewGone(View view) {
        view.setVisibility(View.GONE);
    }

    public void setViewVisibility(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void setViewInvisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public void t(String msg) {
        // A null message shows nothing.
        if (msg == null) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void v(String msg) {
        // String.valueOf logs null as "null"; the tag is the simple name of the runtime subclass.
        Log.v(getClass().getSimpleName(), String.valueOf(msg));
    }
}
