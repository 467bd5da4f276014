package com.evrorio.bxddbroker.version.interfaces;

/**
 * One versioned data set: startCheck() compares the local and server versions and calls request()
 * when an update is needed.
 */
public interface CheckVersionInterface {

    /**
     * 本地版本
     *
     * @return 本地版本
     */
    String getLocalVersion();

    /**
     * 服务器版本
     *
     * @return 服务器版本
     */
    String getServerVersion();

    /**
     * 开始请求
     */
    void request();

    /**
     * 检测版本，需要更新时发起请求
     *
     * @param versionCode 版本号
     */
    void startCheck(String versionCode);
}
