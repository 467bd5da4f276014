/*
 * Reads company information from cached asset files. Paths come from CheckAssets.getFilePath,
 * given an asset key and a file name, and the text is fetched through LruCacheHelper. findCompany
 * parses companies.json with Gson and looks up a company by shortname, falling back to a
 * hard-coded default company. getProductCompany turns the product-company asset, a JSON array,
 * into a String array. isCompanyExist searches a bean that has already been parsed, without
 * reading any file.
 */
package com.evrorio.bxddbroker.bean;

import android.text.TextUtils;

import com.evrorio.bxddbroker.version.LruCacheHelper;
import com.evrorio.bxddbroker.version.module.CheckAssets;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @brief 公司信息实体
 */

public class CompanyBean {

    /**
     * The same name as the fallback company built in findCompany.
     */
    public static final String DEFAULT_COMPANY = "太平洋保险";

    public List<String> hotlist; // 热门公司
    public List<Company> companies;

    /**
     * Returns false for a null bean; otherwise companies must be non-null. Stops at the first
     * match on shortname.
     */
    public static boolean isCompanyExist(CompanyBean companyBean,
            String shortName) {
        boolean result = false;
        if (companyBean != null) {
            for (Company item : companyBean.companies) {
                if (TextUtils.equals(shortName, item.shortname)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the raw JSON text without parsing it.
     */
    public static String getAllCompaniesInfo() {
        String path = CheckAssets.getFilePath(AssetsVersionBean.COMPANY_INFO,
                "companies.json");
        return LruCacheHelper
                .getInstance().get(path, false);
    }

    /**
     * 通过名字找到公司
     */
    public static Company findCompany(String shortName) {

        String path = CheckAssets.getFilePath(AssetsVersionBean.COMPANY_INFO,
                "companies.json");
        String jsonString = LruCacheHelper
                .getInstance().get(path, false);
        Gson gson = new Gson();
        // Reads and parses the whole file again on each call; callers that need several lookups
        // can parse it once and use the two-argument overload.
        CompanyBean bean = gson.fromJson(jsonString, CompanyBean.class);
        return findCompany(shortName, bean.companies);
    }

    /**
     * 通过名字找到本地配置列表中的公司
     */
    public static Company findCompany(String shortName, List<Company> companies) {

        // Returns the first exact shortname match. TextUtils.equals treats two nulls as equal, so
        // a null shortName matches an entry with no shortname.
        for (Company company : companies) {
            if (TextUtils.equals(shortName, company.shortname)) {
                return company;
            }
        }
        // 默认返回太平洋
        Company company = new Company();
        company.name = "太平洋保险";
        company.phone = "95500";
        company.website = "http://m.ecpic.com.cn/index.shtml";
        company.icon = "taipingyangbaoxian.png";
        company.intro = "中国太平洋保险（集团）股份有限公司是在1991年5月13日成立的中国太平洋保险公司的基础上组建而成的保险集团公司，总部设在上海。集团旗下公司包括：人寿保险，财产保险，健康保险，长江养老，养老投资，资产管理，安信农险。";
        company.order = "T";
        company.flag = "0";
        return company;
    }

    public static String[] getProductCompany() {
        // Stays empty when the file text is null or empty, or when the array cannot be parsed.
        String[] products = new String[0];
        String path = CheckAssets.getFilePath(
                AssetsVersionBean.PRODUCT_COMPANY_LIST, "data.json");
        String jsonString = LruCacheHelper
                .getInstance().get(path, false);

        if (!TextUtils.isEmpty(jsonString)) {

            try {
                JSONArray array = new JSONArray(jsonString);
                int length = array.length();
                // Sized to the array length, so the result keeps the JSON order one to one.
                products = new String[length];
                for (int i = 0; i < length; i++) {
                    products[i] = array.getString(i);
                }
            } catch (JSONException e) {
                // The exception is swallowed, and products keeps whatever it held when the
                // exception was thrown.
                e.printStackTrace();
            }
        }
        return products;
    }

    public static class Company implements Serializable {
        public String name;
        public String shortname;
        public String phone;
        public String website;
        public String icon;
        public String intro;
        public String order;
        public String flag;
        public String claim;

        @Override
        public String toString() {
            return shortname;
        }
    }

}
