/*
 * Loads the image file named by the "FilePath" extra and shows it in ClipImageLayout for cropping.
 * The bitmap is decoded with the window's width and height and rotated by the degree read from the
 * file before display. Pressing b22 compresses the crop to JPEG and returns its bytes under the
 * "bitmap" extra with RESULT_OK; a11 just finishes.
 */
package com.evrorio.bxddbroker.view.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CropActivtiy extends BaseActivity implements View.OnClickListener {

    private ClipImageLayout clipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        String filePath = getIntent().getStringExtra("FilePath");

        clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);

        findViewById(R.id.a11).setOnClickListener(this);

        // b22 is wired only when the path is non-empty and the file exists, so otherwise it has no
        // click handler and only a11 responds.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            findViewById(R.id.b22).setOnClickListener(this);
            clipLayout.setBitmap(getNiceBitmap(filePath));
        }else{
            v("\u6587\u4ef6\u4e0d\u5b58\u5728");
        }

    }

    private Bitmap getNiceBitmap(String filePath){
        // The orientation is read from the file first, and the decoded bitmap is then rotated by
        // that many degrees.
        int degree = ImageUtils.readPictureDegree(filePath);
        return ImageUtils.rotaingImageView(degree,
                ImageUtils.decodeFromFile(this, filePath, AndroidUtils.getWindowWidth(this), AndroidUtils.getWindowHeight(this), false));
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
        switch (v.getId()) {
            case R.id.a11: {
                // Finishing without setResult leaves the caller with the default result,
                // RESULT_CANCELED.
                finish();
                break;
            }
            case R.id.b22: {
                Bitmap bitmap = clipLayout.clip();
                //Bitmap中数据转换成byte
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 80 out of 100; the encoded bytes, not the Bitmap object, are what travel
                // in the result Intent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] datas = baos.toByteArray();

                Intent intent = new Intent();
                intent.putExtra("bitmap", datas);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

}
