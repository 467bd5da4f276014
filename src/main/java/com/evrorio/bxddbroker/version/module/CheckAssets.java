/*
 * Keeps the app's downloadable resource bundles current. request posts the locally recorded
 * version of each bundle (companies, company icons, policy detail, policy analysis, product
 * company list) to startup/check, and it does so every time, because getServerVersion returns
 * JUST_CHECK. On success, compareVersion starts a download for each bundle in the response.
 * download unzips that bundle into its data directory, and only then records the new version under
 * the same key that request reads. getFilePath later resolves a bundle file to the unzipped copy,
 * or falls back to the packaged assets.
 */
package com.evrorio.bxddbroker.version.module;

import com.evrorio.bxddbroker.appcommon.BrokerApplication;
import com.evrorio.bxddbroker.bean.AssetsBean;
import com.evrorio.bxddbroker.http.BrokerBaseRequest;
import com.evrorio.bxddbroker.http.BrokerFileDownloadRequest;
import com.evrorio.bxddbroker.http.BrokerJsonRequest;
import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONObject;

/**
 * 更新资源文件
 */
public class CheckAssets extends CheckBase {
    /**
     * File names looked up inside a bundle directory, for example getFilePath(dir, COMPANY_INFO).
     */
    public static final String PRODUCT_COMPANY_LIST = "data.json";
    public static final String COMPANY_INFO = "companies.json";
    public static final String POLICY_DETAIL = "page.html";
    public static final String POLICY_ANALYSIS = "page.html";
    /**
     * 开启校验
     */
    private static final String START_UP = "startup/check";

    /**
     * Only CheckBase.isNeedUpdate reads this, and there it cannot change the outcome, because the
     * server version is JUST_CHECK.
     */
    public String getLocalVersion() {
        return CacheUtils.getPeronalStr("assets");
    }

    public String getServerVersion() {
        return JUST_CHECK;
    }

    public void request() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cKey", "CG5Lq65q");
        params.put("appVersion", BrokerApplication.VERSION_INFO);
        params.put("deviceType", "1");

        // Each value is the version that download stored for that bundle, so the request reports
        // what is already installed. The policyAnalysis item is read from the policyAnalyze key,
        // which matches the directory name that compareVersion uses.
        Map<String, String> map = new HashMap<String, String>();
        map.put("companyIcons", CacheUtils.getString("companyIcons"));
        map.put("companies", CacheUtils.getString("companies"));
        map.put("policyDetail", CacheUtils.getString("policyDetail"));
        map.put("policyAnalysis", CacheUtils.getString("policyAnalyze"));
        map.put("productCompanyList", CacheUtils.getString("productCompanyList"));
        JSONObject jsonObject = new JSONObject(map);
        params.put("items", jsonObject);

        // The anonymous subclass overrides the success code that the request class checks for this
        // endpoint.
        new BrokerJsonRequest(null) {

            @Override
            protected CharSequence getSuccessedCode() {
                return "borker";
            }

        }.setUrl(START_UP).setParams(params).setListener(new BrokerBaseRequest.OnRequestListener() {
            @Override
            public void onSuccessed(String s) {
                // Parsing and starting the downloads come first, so the callback gets the raw
                // response only after every bundle's download has been started.
                AssetsBean bean = mGson.fromJson(s, AssetsBean.class);
                compareVersion(bean);

                if (mCheckCallback != null) {
                    mCheckCallback.onCheckVersionSuccessed(s);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (mCheckCallback != null) {
                    mCheckCallback.onCheckVersionFailed(errorCode);
                }
            }
        }).request();
    }

    /**
     * Downloads every bundle the response names, without comparing versions here. Each entry's
     * directory and cache key are the same string; for example, policyAnalysis goes to
     * policyAnalyze.
     */
    private void compareVersion(AssetsBean bean) {
        // comapies 下载后解压缩
        if (bean.companies != null) {
            String version = bean.companies.version;
            download(bean.companies.url, "companies", version);
        }

        // company icon 下载后解压缩
        if (bean.companyIcons != null) {
            String version = bean.companyIcons.version;
            download(bean.companyIcons.url, "companyIcons", version);
        }

        // policy detail 下载后解压缩
        if (bean.policyDetail != null) {
            String version = bean.policyDetail.version;
            download(bean.policyDetail.url, "policyDetail", version);
        }
        // policy analyze 下载后解压缩
        if (bean.policyAnalysis != null) {
            String version = bean.policyAnalysis.version;
            download(bean.policyAnalysis.url, "policyAnalyze", version);
        }

        // productCompanyList 下载后解压缩
        if (bean.productCompanyList != null) {
            String version = bean.productCompanyList.version;
            download(bean.productCompanyList.url, "productCompanyList", version);
        }
    }

    /**
     * 下载并解压成功后才记下新版本(版本的键与目录同名)，失败时下次检查会再下载
     */
    private void download(String url, final String dir, final String version) {
        new BrokerFileDownloadRequest().setUrl(url).setOnDownloadCompletedListener(new BrokerFileDownloadRequest.OnDownloadCompletedListener() {
            @Override
            public void onDownloadCompleted(File file) {
                // A null file skips unzipping, so no version is stored.
                if (file != null) {
                    String unZipPath = FileHelper.getFileName("data/", dir);
                    if (unZipFile(file, unZipPath)) {
                        CacheUtils.putString(dir, version);
                    }
                }
            }
        }).start();
    }


    /**
     * Returns true only after full extraction. An invalid archive, an entry resolving outside the
     * target directory, or a ZipException or IOException returns false, so download leaves the
     * stored version untouched.
     */
    private boolean unZipFile(File file, String path) {
        try {
            ZipFile zipFile = new ZipFile(file);
            // Entry names are decoded as GBK before isInsideDir checks them.
            zipFile.setFileNameCharset("GBK");
            if (!zipFile.isValidZipFile()) { // 验证.zip文件是否合法，包括文件是否存在、是否为zip文件、是否被损坏等
                return false;
            }
            File destDir = new File(path); // 解压目录
            if (destDir.isDirectory() && !destDir.exists()) {
                destDir.mkdir();
            }
            List fileHeaders = zipFile.getFileHeaders();
            if (fileHeaders != null) {
                // One entry outside the directory rejects the whole archive, before any old data
                // is deleted or anything is extracted.
                for (Object header : fileHeaders) {
                    if (!isInsideDir(destDir, ((FileHeader) header).getFileName())) {
                        return false;
                    }
                }
            }
            FileHelper.deleteDir(path); // 压缩包校验通过后才删除旧的数据
            zipFile.extractAll(path); // 将文件抽出到解压目录(解压)
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Canonical paths resolve .. segments, so an entry such as ../x lands outside base and fails.
     * Appending the separator stops a sibling that shares the prefix: with base /d/companies,
     * /d/companies2/a is rejected while /d/companies/a is accepted.
     */
    private static boolean isInsideDir(File destDir, String entryName) throws IOException {
        String base = destDir.getCanonicalPath();
        String target = new File(destDir, entryName).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * @return 数据目录中可读的文件路径（html 加 file:/// 前缀），否则为 assets 中的文件名
     */
    public static String getFilePath(String dir, String name) {
        String absolutePath = FileHelper.getFileName("data/") + dir + "/" + name;
        File file = new File(absolutePath);
        String path;
        if (!file.exists() || !file.canRead()) {
            path = FileHelper.getAssetsFileName(dir + "/" + name);
        } else {
            path = absolutePath;
            if (path.contains(".html")) {
                path = "file:///" + path;
            }
        }

        return path;
    }
}
