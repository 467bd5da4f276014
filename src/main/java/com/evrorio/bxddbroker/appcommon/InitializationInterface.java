/*
 * The three init hooks that BaseActivity and BaseFragment call in order; it is also a click
 * listener.
 */
package com.evrorio.bxddbroker.appcommon;

import android.view.View;

/**
 * 界面初始化的三个步骤：查找控件、设置监听、加载数据
 */
public interface InitializationInterface extends View.OnClickListener {

    void onInitViews();

    void onInitListeners();

    void onInitData();
}
