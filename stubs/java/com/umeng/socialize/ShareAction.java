// Stand-in for the Umeng social SDK's ShareAction, written from the app's calls only. A share is
// never sent anywhere: share() reports success for the platform to the callback and to the
// listener list on the main thread (or an error when no platform was set), and open() shows a
// simple chooser of the display list.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {

    private Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mCallback;
    private List<UMShareListener> mListeners = new ArrayList<UMShareListener>();
    private ShareBoardlistener mBoardListener;
    private SHARE_MEDIA[] mDisplayList = SHARE_MEDIA.values();
    private String mTitle;
    private String mText;
    private String mTargetUrl;
    private UMImage mMedia;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mCallback = listener;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        mListeners = new ArrayList<UMShareListener>(Arrays.asList(listeners));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        mDisplayList = platforms;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mMedia = image;
        return this;
    }

    /**
     * Reports the result after this call returns, on the main thread.
     */
    public void share() {
        final SHARE_MEDIA platform = mPlatform;
        final List<UMShareListener> listeners = new ArrayList<UMShareListener>();
        if (mCallback != null) {
            listeners.add(mCallback);
        }
        listeners.addAll(mListeners);
        // Nothing is shared and the content set above goes unused: every listener gets onResult,
        // or onError when no platform is set, whereas the Umeng SDK opens the platform to share
        // and can report cancel.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (UMShareListener listener : listeners) {
                    if (listener == null) {
                        continue;
                    }
                    if (platform == null) {
                        listener.onError(null, new IllegalStateException("no platform"));
                    } else {
                        listener.onResult(platform);
                    }
                }
            }
        });
    }

    /**
     * Shows the display list; a pick goes to the share-board callback if set, else is shared to.
     */
    public void open() {
        final SHARE_MEDIA[] platforms = mDisplayList;
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = String.valueOf(platforms[i]);
        }
        new AlertDialog.Builder(mActivity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA platform = platforms[which];
                        if (mBoardListener != null) {
                            mBoardListener.onclick(new SnsPlatform(platform), platform);
                        } else {
                            setPlatform(platform).share();
                        }
                    }
                })
                .show();
    }
}
