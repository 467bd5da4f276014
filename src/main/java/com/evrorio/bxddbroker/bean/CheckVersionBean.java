/*
 * Version-check response; data holds three version strings under the names the server uses.
 */
package com.evrorio.bxddbroker.bean;

/**
 * @brief 检查版本更新
 */

public class CheckVersionBean extends BaseBean {
    public Version data;

    public class Version {
        public String H_version;
        public String B_open_version;
        public String B_todo_version;
    }
}
