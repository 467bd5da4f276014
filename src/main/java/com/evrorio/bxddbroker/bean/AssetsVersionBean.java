/*
 * Holds the server's version numbers for downloadable asset files and checks them against local
 * versions kept by CacheUtils, using the string constants as keys. needUpdate reads the cached
 * value and saveVersion writes it. Both choose the key by substring match on the given name, so
 * one name can match several keys. Once saveVersion has run for a name, needUpdate returns false
 * for that name until the server number rises.
 */
package com.evrorio.bxddbroker.bean;

import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.Utils;

/**
 * @brief 记录资源文件版本号的实体类
 */

public class AssetsVersionBean {

	public static final String CONFIG = "config"; // 版本号配置文件
	public static final String CITIES = "cities"; // 省市配置文件
	public static final String PLAN_BOOK = "planbook"; // 私人保单配置文件

	public static final String ACQUISITION = "acquisition"; // 提醒列表
	public static final String COMPANY_INFO = "companies"; // 公司信息
	public static final String COMPANY_ICON = "companyIcons"; // 公司图标
	public static final String POLICY_DETAIL = "policyDetail"; // 创建计划书默认配置文件
	public static final String PRODUCT_COMPANY_LIST = "productCompanyList"; // 保险产品列表
	public static final String POLICY_ANALYZE = "policyAnalyze"; // 保单分析

	public int companyIcons = 0; // 公司图标
	public int companies = 0; // 公司信息
	public int policyDetail = 0; // 创建计划书默认配置文件
	public int productCompanyList = 0; // 保险产品列表
	public int acquisition = 0; // 提醒列表
	public int supportCompanies = 0; // 保险公司
	public int policyAnalysis = 0; // 保单分析

	/** 仅支持acquisition,companyIcons,companies,policyDetail,productCompanyList,policyAnalyze */
	public void saveVersion(String name) {
		if (name.contains(ACQUISITION)) {
			// Stored as a decimal string; needUpdate parses it back with Utils.parseInteger.
			CacheUtils.putString(ACQUISITION, "" + acquisition);
		}
		if (name.contains(COMPANY_ICON)) {
			CacheUtils.putString(COMPANY_ICON, "" + companyIcons);
		}
		if (name.contains(COMPANY_INFO)) {
			CacheUtils.putString(COMPANY_INFO, "" + companies);
		}
		if (name.contains(POLICY_DETAIL)) {
			CacheUtils.putString(POLICY_DETAIL, "" + policyDetail);
		}
		if (name.contains(PRODUCT_COMPANY_LIST)) {
			CacheUtils.putString(PRODUCT_COMPANY_LIST, "" + productCompanyList);
		}
		if (name.contains(POLICY_ANALYZE)) {
			// The key is the string "policyAnalyze", while the value comes from the policyAnalysis
			// field.
			CacheUtils.putString(POLICY_ANALYZE, "" + policyAnalysis);
		}
	}

	/** 比较当前版本号和服务器上版本号 */
	public boolean needUpdate(String name) {

		// Both stay 0 when no key matches, so the method returns false.
		int serverVersion = 0;
		int currentVersion = 0;

		// A later match overwrites an earlier one, so when name contains several keys, the last
		// matching branch in this order decides.
		if (name.contains(ACQUISITION)) {
			serverVersion = acquisition;
			currentVersion = Utils.parseInteger(CacheUtils
					.getString(ACQUISITION));
		}
		if (name.contains(COMPANY_ICON)) {
			serverVersion = companyIcons;
			currentVersion = Utils.parseInteger(CacheUtils
					.getString(COMPANY_ICON));
		}
		if (name.contains(COMPANY_INFO)) {
			serverVersion = companies;
			currentVersion = Utils.parseInteger(CacheUtils
					.getString(COMPANY_INFO));
		}
		if (name.contains(POLICY_DETAIL)) {
			serverVersion = policyDetail;
			currentVersion = Utils.parseInteger(CacheUtils
					.getString(POLICY_DETAIL));
		}
		if (name.contains(PRODUCT_COMPANY_LIST)) {
			serverVersion = productCompanyList;
			currentVersion = Utils.parseInteger(CacheUtils
					.getString(PRODUCT_COMPANY_LIST));
		}
		if (name.contains(POLICY_ANALYZE)) {
			serverVersion = policyAnalysis;
			currentVersion = Utils.parseInteger(CacheUtils
					.getString(POLICY_ANALYZE));
		}
		// Example: server version 3 and cached "2" give true; a cached "3" gives false.
		return currentVersion < serverVersion;
	}
}
