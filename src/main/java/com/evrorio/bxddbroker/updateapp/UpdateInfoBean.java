/*
 * Holds the version reply that Gson fills in. isForceUpdate is true only when upType is exactly 0.
 */
package com.evrorio.bxddbroker.updateapp;

import android.text.TextUtils;

public class UpdateInfoBean {

    public String upTitle = "";
    public String upContent = "";
    public String upVersion = "";
    public String upCount = "";
    public String upUrl = "";
    private String upType = "";// 0 为强制更新

    public boolean isForceUpdate(){
        return TextUtils.equals(upType, "0");
    }

}
