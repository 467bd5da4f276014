/*
 * Shows one image loaded from the "imageUrl" fragment argument, with a loading panel that reports
 * progress and failure. onCreateView inflates the layout into the inherited mView, and onInitViews
 * looks up the image and panel views. onInitData starts the load through the shared
 * ImageLoaderHelper, whose listener callbacks switch the visibility of the panel and the image.
 * onInitData uses the views found in onInitViews, so it must run after them.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseFragment;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class OneCloudFragment extends BaseFragment {

    private ImageView mImageView, mLoadError;
    private ProgressBar mLoading;
    private LinearLayout mLoadingLayout;
    private TextView mLoadingText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root's layout_* attributes in the XML are not applied.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.one_cloud_fragment, null);
        return mView;
    }

    @Override
    public void onInitViews() {
        mImageView = (ImageView) findViewById(R.id.fragment_image);
        mLoading = (ProgressBar) findViewById(R.id.loading_img);
        mLoadError = (ImageView) findViewById(R.id.single_image);
        mLoadingLayout = (LinearLayout) findViewById(R.id.load_layout);
        mLoadingText = (TextView) findViewById(R.id.load_text);
    }

    @Override
    public void onInitListeners() {

    }

    @Override
    public void onInitData() {
        Bundle bundle = getArguments();
        // With no arguments or an empty URL nothing is loaded, and the views keep their
        // layout-defined state.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("imageUrl"))) {
            String imageUrl = bundle.getString("imageUrl");
            ImageLoaderHelper.getInstance().displayImage(imageUrl, mImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.VISIBLE);
                    mLoadError.setVisibility(View.GONE);
                    mLoadingText.setText("加载中...");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On failure the panel stays visible, the spinner is swapped for the error
                    // icon and the text changes to "加载失败".
                    mLoading.setVisibility(View.GONE);
                    mLoadError.setVisibility(View.VISIBLE);
                    mLoadingText.setText("加载失败");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Success hides the whole panel and shows the image. A cancelled load changes
                    // nothing and leaves the panel as it was.
                    mLoadingLayout.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }
}
