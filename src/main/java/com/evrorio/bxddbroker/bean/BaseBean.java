/*
 * Common response fields, all kept as strings; response beans extend it and add a data payload.
 */
package com.evrorio.bxddbroker.bean;

public class BaseBean {

	public String code;
	public String version; // 基础数据文件版本号
	public String status;
	// 错误信息
	public String msg;
}
