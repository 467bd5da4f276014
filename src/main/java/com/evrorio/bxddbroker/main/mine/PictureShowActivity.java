/*
 * Shows one image full screen, loaded from the path passed in the "filePath" extra, and closes
 * when the image is tapped.
 */
package com.evrorio.bxddbroker.main.mine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.utils.AndroidUtils;

public class PictureShowActivity extends BaseActivity {

    private ImageView imageView;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_img);
    }

    @Override
    public void onInitViews() {
        imageView = (ImageView) findViewById(R.id.single_image);
    }

    @Override
    public void onInitListeners() {
        imageView.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        // A transparent tint lets the image run behind the status bar.
        setStatusBarTintColor(Color.TRANSPARENT);
        String filePath = getIntent().getStringExtra("filePath");
        // The path is handed on as received, so the caller decides which file is shown.
        AndroidUtils.loadBitmap(imageView, filePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The image is the only view wired to onClick, so tapping it is how this screen closes
            // itself.
            case R.id.single_image:
                finish();
                break;
            default:
                break;
        }
    }
}
