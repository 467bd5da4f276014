/*
 * Downloads an APK from a URL into a local file while a non-cancelable progress dialog shows the
 * bytes received, then, if auto-install is on, opens the system package installer for it. Callers
 * set the task up through the chained setters and then call run(), which fills in defaults, builds
 * a FileRequest, shows the dialog and starts the request. The FileRequest's progress callback
 * drives the dialog, and both the success callback and a null result close it. Before installing,
 * the downloaded archive must carry the running app's package name and the same signatures as the
 * installed copy.
 */
package com.evrorio.bxddbroker.updateapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evrorio.bxddbroker.utils.ActivityStack;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;

import java.io.File;
import java.util.Arrays;

public class DownloadApkTask {

    private Activity mActivity;

    private FileRequest mFileRequest;

    private String mSaveName;
    private String mSavePath;
    private String mDownloadUrl;
    /**
     * Defaults to true, so the installer opens after a successful download unless
     * setAutoInstall(false) is called.
     */
    private boolean mAutoInstall = true;

    private UpdateDownloadDialog mUpdateDownloadDialog;

    public DownloadApkTask(Activity activity) {
        mActivity = activity;
        mUpdateDownloadDialog = new UpdateDownloadDialog(activity);
    }

    public DownloadApkTask setName(String name) {
        mSaveName = name;
        return this;
    }

    public DownloadApkTask setPath(String path) {
        mSavePath = path;
        return this;
    }

    public DownloadApkTask setUrl(String url) {
        mDownloadUrl = url;
        return this;
    }

    public DownloadApkTask setAutoInstall(boolean autoOpen) {
        mAutoInstall = autoOpen;
        return this;
    }

    public void run() {
        // checkRequestParams must run first, because it fills in mSaveName and mSavePath, which
        // initRequest passes to setFile. When no URL was set, nothing is built or shown.
        if (checkRequestParams()) {
            initRequest();
            mUpdateDownloadDialog.show();
            mFileRequest.execute();
        }
    }

    private void initRequest() {
        mFileRequest = new FileRequest() {
            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                // 下载失败时没有成功回调，也要关闭不可取消的进度框
                if (file == null) {
                    mUpdateDownloadDialog.dismiss();
                }
            }
        };
        mFileRequest.setRequestUrl(mDownloadUrl);
        mFileRequest.setRequestType("POST");
        mFileRequest.setFile(mSavePath, mSaveName, true);
        mFileRequest.setOnProgressUpdateListener(new FileRequest.OnProgressUpdateListener() {
            @Override
            public void onProgressUpdate(int progress, int totalSize) {
                mUpdateDownloadDialog.updateProgress(progress, totalSize);
            }
        });
        // On success the result object is cast to File and the dialog is closed. The install runs
        // only when mAutoInstall is true.
        mFileRequest.setOnSuccessedListener(new BaseRequest.OnRequestSuccessedListener() {
            @Override
            public void onRequestSuccessed(Object object) {
                mUpdateDownloadDialog.dismiss();
                File file = (File) object;
                if (mAutoInstall) {
                    autoInstall(file);
                }
            }
        });
    }

    /**
     * check request params
     */
    private boolean checkRequestParams() {
        // Only an empty URL fails the check. A missing name or path is replaced by a default
        // rather than rejected.
        boolean result = true;

        if (TextUtils.isEmpty(mDownloadUrl)) {
            result = false;
        }
        if (TextUtils.isEmpty(mSaveName)) {
            mSaveName = "bxddbroker.apk";
        }
        if (TextUtils.isEmpty(mSavePath)) {
            mSavePath = FileHelper.DOWNLOAD_PATH;
        }

        return result;
    }

    /**
     * Returns false without starting anything when the file's package name or signatures differ
     * from the installed app's. A null file also starts nothing but returns true. When the check
     * passes, it opens the archive through a file URI with ACTION_VIEW and the package-archive
     * MIME type, then calls ActivityStack.getStack().exit().
     */
    private boolean autoInstall(File file) {
        if (file != null) {
            if (!isSignedAsInstalledApp(file)) {
                return false;
            }
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            mActivity.startActivity(intent);
            ActivityStack.getStack().exit();
        }
        return true;
    }

    /**
     * The archive must parse, must list signatures, and must have the same package name as this
     * app. The installed copy's signatures are then compared with Arrays.equals, which needs the
     * same count in the same order. A missing installed package counts as a mismatch.
     */
    private boolean isSignedAsInstalledApp(File file) {
        PackageManager pm = mActivity.getPackageManager();
        String packageName = mActivity.getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
