/*
 * Downloads a response body into a file with a chosen directory and name, using BaseRequest's GET
 * flow with no parameters. handleResponse runs on the worker thread, streams 8 KB chunks to disk
 * and publishes the running byte count. onProgressUpdate then passes that count and the total size
 * to the listener on the main thread. setFile must be called before run, because the directory and
 * name are read during the download.
 */
package com.evrorio.bxddbroker.updateapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads the response into a file, reporting progress on the main thread; delivers the File.
 */
public class FileRequest extends BaseRequest<File> {

    private String mDir;
    private String mName;
    private boolean mOverwrite;
    /**
     * Written on the worker thread and read in onProgressUpdate on the main thread, hence
     * volatile. It holds -1 when the server sends no length.
     */
    private volatile int mTotalSize;
    private OnProgressUpdateListener mProgressListener;

    public interface OnProgressUpdateListener {
        void onProgressUpdate(int progress, int totalSize);
    }

    /**
     * @param overwrite delete an existing file of that name before downloading
     */
    public FileRequest setFile(String dir, String name, boolean overwrite) {
        mDir = dir;
        mName = name;
        mOverwrite = overwrite;
        return this;
    }

    public FileRequest setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        mProgressListener = listener;
        return this;
    }

    @Override
    protected String parseRequestParams() {
        // An empty string means nothing is appended to the URL and no body is written.
        return "";
    }

    @Override
    public File handleResponse(InputStream inputStream, int totalSize) {
        if (inputStream == null) {
            return null;
        }
        mTotalSize = totalSize;
        File dir = new File(mDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, mName);
        // Without the overwrite flag, FileOutputStream still truncates an existing file, so the
        // flag only decides whether a delete happens first.
        if (mOverwrite && file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int progress = 0;
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
                // Progress is the cumulative byte count. For example, after three full 8192-byte
                // reads it is 24576.
                progress += length;
                publishProgress(progress);
            }
            fos.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write error the partial file is removed, and the null result means no
            // success callback fires.
            file.delete();
            return null;
        } finally {
            // Both streams are closed here. The connection itself is disconnected afterwards by
            // BaseRequest.
            try {
                if (fos != null) {
                    fos.close();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mProgressListener != null && values != null && values.length > 0) {
            mProgressListener.onProgressUpdate(values[0], mTotalSize);
        }
    }
}
