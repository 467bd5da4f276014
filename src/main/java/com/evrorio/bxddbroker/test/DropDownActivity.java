/*
 * Test screen that reads product data from a bundled JSON asset, takes its age list and shows it
 * in a drop-down window anchored to a button. onInitData parses the asset and fills the window.
 * Each button tap then calls show with the button as anchor, so taps rely on onInitData having
 * created the window first.
 */
package com.evrorio.bxddbroker.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.bean.ProductInfoBean;
import com.evrorio.bxddbroker.main.productcompare.DropDownListWindow;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;

import java.util.List;

public class DropDownActivity extends BaseActivity {
    private Button mBtn;
    private DropDownListWindow mWindow;
    private List<String> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop_down);
    }

    @Override
    public void onInitViews() {
        mBtn = (Button) findViewById(R.id.drop_down_btn);
    }

    @Override
    public void onInitListeners() {
        mBtn.setOnClickListener(this);
    }

    @Override
    public void onInitData() {
        FileHelper fileHelper = new FileHelper();
        String result = fileHelper.readAssertsFile(this, "productInfo.json");
        ProductInfoBean productInfoBean = ProductInfoBean.parseProductInfo(result);
        // The list is reached through data.ageList, so the asset has to contain both of those
        // objects for this chain to resolve.
        mList = productInfoBean.data.ageList.list;
        mWindow = new DropDownListWindow(this);
        mWindow.setData(mList);
    }

    @Override
    public void onClick(View v) {
        mWindow.show(mBtn);
    }
}
