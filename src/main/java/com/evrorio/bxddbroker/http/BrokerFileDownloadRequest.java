/*
 * Downloads a URL to a local file on a shared pool of three threads. The setters set the URL, file
 * name, directory and listener. start fills in defaults, the download directory and the last URL
 * path segment as the file name. It then runs download on the pool and hands the resulting File,
 * or null, to the listener on that worker thread.
 */
package com.evrorio.bxddbroker.http;

import android.text.TextUtils;

import com.evrorio.bxddbroker.utils.fileutils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BrokerFileDownloadRequest {
    private String mFileName;
    private String mUrl;
    private String mFileDir;
    private OnDownloadCompletedListener mListener;

    /**
     * Static, so at most three downloads run at once across all instances; further ones wait in
     * the pool's queue.
     */
    private static Executor mExecutor = Executors.newFixedThreadPool(3);

    public BrokerFileDownloadRequest setUrl(String url) {
        mUrl = url;
        return this;
    }

    public BrokerFileDownloadRequest setFileName(String fileName) {
        this.mFileName = fileName;
        return this;
    }

    public BrokerFileDownloadRequest setFileDir(String dir) {
        this.mFileDir = dir;
        return this;
    }

    public BrokerFileDownloadRequest setOnDownloadCompletedListener(
            OnDownloadCompletedListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        if (TextUtils.isEmpty(mFileDir)) {
            mFileDir = FileHelper.DOWNLOAD_PATH;
        }

        if (TextUtils.isEmpty(mFileName)) {
            // The default name is the text after the last slash: ".../files/a.apk" gives "a.apk",
            // and a URL ending in "/" gives an empty name. mUrl must be set before start.
            int index = mUrl.lastIndexOf("/");
            mFileName = mUrl.substring(index + 1, mUrl.length());
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so the listener is called off the main thread.
                File file = download(mUrl, mFileName, mFileDir);

                if (mListener != null) {
                    mListener.onDownloadCompleted(file);
                }
            }
        });
    }

    private File download(String path, String filename, String fileDir) {
        URL url;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            file = new File(fileDir, filename);
            // The parent directories and an empty file are created before connecting. If the
            // download fails, that file may be left empty or partial, and null is returned.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();

            // The connect and read timeouts both use HttpConfig.TIME_OUT_DELAY.
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(HttpConfig.TIME_OUT_DELAY);
            conn.setReadTimeout(HttpConfig.TIME_OUT_DELAY);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");// 维持长连接

            is = conn.getInputStream();

            // Opening the stream truncates any existing file, so a repeated download overwrites
            // it.
            fos = new FileOutputStream(file);
            byte[] buf = new byte[2048];
            int len = 0;
            // Copies 2048-byte chunks until read returns -1 at the end of the stream.
            while (-1 != (len = is.read(buf))) {
                fos.write(buf, 0, len);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } catch (Exception e1) {
            e1.printStackTrace();
            file = null;
        } finally {
            // If one close throws, the remaining close calls in this block are skipped.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null when the download failed.
        return file;

    }

    public interface OnDownloadCompletedListener {
        void onDownloadCompleted(File file);
    }

}
