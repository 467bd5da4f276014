/*
 * Wraps a local file for upload and pairs it with the name it should be sent under. It supplies
 * the file's bytes and MIME type on demand. The content is read from disk again on each getValue
 * call. The MIME type is guessed from the file's real name, not the upload name.
 */
package com.evrorio.bxddbroker.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;

public class FileWrpper {
    private File mFile;
    private String mName;

    /**
     * The upload name defaults to the file's own name; file must not be null.
     */
    public FileWrpper(File file) {
        this(file, file.getName());
    }

    public FileWrpper(File file, String uploadName) {
        mFile = file;
        mName = uploadName;
    }

    public String getFileName() {
        return mFile.getName();
    }

    public String getUploadName() {
        return mName;
    }

    public void setUploadName(String name) {
        mName = name;
    }

    /**
     * Reads the whole file into memory in 2048-byte chunks. content is set only after the loop
     * ends, so any open or read failure returns an empty array rather than partial data.
     */
    public byte[] getValue() {
        byte[] content = new byte[0];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mFile);
            byte[] b = new byte[2048];
            int length;
            while (-1 != (length = fis.read(b))) {
                bos.write(b, 0, length);
            }
            content = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed even when reading failed; fis stays null if the file could
            // not be opened.
            try {
                bos.close();
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    public String getMime() {
        return getMimeType(mFile.getName());
    }

    /**
     * Looks the type up by extension through the JDK's file name map, so "photo.jpg" usually maps
     * to "image/jpeg"; unknown extensions fall back to "application/octet-stream".
     */
    public String getMimeType(String fileUrl) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor(fileUrl);
        if (TextUtils.isEmpty(type)) {
            type = "application/octet-stream";
        }
        return type;
    }

    /**
     * The boolean from File.delete is discarded, so callers cannot tell whether the file was
     * removed.
     */
    public void delete() {
        mFile.delete();
    }
}
