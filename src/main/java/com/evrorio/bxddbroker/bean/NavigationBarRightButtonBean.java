package com.evrorio.bxddbroker.bean;

/**
 * Bean for the right-hand button of the navigation bar.
 */
public class NavigationBarRightButtonBean {

    /**
     * title : 导航栏右边按钮
     * image : 图标名称
     * callback : cb_callback()
     */

    public String title;
    public String image;
    public String callback;
}
