/*
 * Maps a JSON description of five asset kinds, each giving a version string and a download URL;
 * kinds that are absent stay null.
 */
package com.evrorio.bxddbroker.bean;

/**
 * @brief 从服务器获取的JSON内容的实体类，里面包含公司信息等资源文件的版本号及下载路径
 */

public class AssetsBean {

	public Assets companies;
	public Assets companyIcons;
	public Assets policyDetail;
	public Assets productCompanyList;
	public Assets policyAnalysis;

	/** 包含版本号和URL地址 */
	public class Assets {
		public String version;
		public String url;
	}
}
