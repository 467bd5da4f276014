/*
 * Synchronous text and byte file access rooted in the app's internal files directory, plus reading
 * text from assets. init fills ROOT_PATH and turns the subfolder fields into absolute paths. Every
 * method that takes a path passes it through getFileName, which prefixes ROOT_PATH unless the path
 * starts with "/". Writers create missing parent folders first, the stream-reading and
 * stream-writing methods close the streams they use, and I/O failures are logged rather than
 * thrown.
 */
package com.evrorio.bxddbroker.utils.fileutils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 同步的文件读写。所有路径都在应用存储目录{@link #ROOT_PATH}下，
 * 使用前必须先调用{@link #init(Context)}。
 */
public class FileHelper {

    /**
     * 以此开头的路径表示assets中的文件，也可直接交给WebView加载
     */
    private static final String ASSETS_PREFIX = "file:///android_asset/";

    /**
     * The same charset is used for writing and reading, so text written here reads back unchanged.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * 应用存储根目录，以"/"结尾
     */
    public static String ROOT_PATH = "";
    /**
     * 下载目录
     */
    public static String DOWNLOAD_PATH = "download/";
    /**
     * 图片目录(拍照等)
     */
    public static String IMAGE_PATH = "images/";
    /**
     * 统计数据目录
     */
    public static String STATISTICS = "statistics/";

    public FileHelper() {
    }

    /**
     * 设置存储根目录，须在其它方法之前调用
     */
    public static void init(Context context) {
        // Before this runs, ROOT_PATH is empty and the subfolder fields are relative. After it,
        // those fields are absolute, so getFileName returns them unchanged.
        ROOT_PATH = context.getFilesDir().getAbsolutePath() + "/";
        DOWNLOAD_PATH = ROOT_PATH + "download/";
        IMAGE_PATH = ROOT_PATH + "images/";
        STATISTICS = ROOT_PATH + "statistics/";
    }

    /**
     * @param name 相对于根目录的名称；已是绝对路径时原样返回
     * @return 文件的绝对路径
     */
    public static String getFileName(String name) {
        // Null yields the root directory itself.
        if (name == null) {
            return ROOT_PATH;
        }
        // A leading slash marks an absolute path, so paths built from the fields after init are
        // not prefixed twice.
        if (name.startsWith("/")) {
            return name;
        }
        return ROOT_PATH + name;
    }

    /**
     * @param dir  目录，相对于根目录或绝对路径
     * @param name 文件名
     * @return 文件的绝对路径
     */
    public static String getFileName(String dir, String name) {
        String path;
        // Examples: ("images/", "a.jpg") and ("images", "a.jpg") both give "images/a.jpg", which
        // then gets ROOT_PATH. An empty or null dir uses the name alone.
        if (dir == null || dir.length() == 0) {
            path = name;
        } else if (dir.endsWith("/")) {
            path = dir + name;
        } else {
            path = dir + "/" + name;
        }
        return getFileName(path);
    }

    /**
     * @param name assets下的相对路径
     * @return 可由{@link #readAssertsFile(Context, String)}读取、也可由WebView加载的路径
     */
    public static String getAssetsFileName(String name) {
        return ASSETS_PREFIX + name;
    }

    /**
     * 读取assets中的文本文件
     *
     * @param name assets下的相对路径，或{@link #getAssetsFileName(String)}返回的路径
     * @return 文件内容，读取失败时返回null
     */
    public static String readAssertsFile(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }
        // Both forms are accepted, because AssetManager.open wants the path without the prefix.
        if (name.startsWith(ASSETS_PREFIX)) {
            name = name.substring(ASSETS_PREFIX.length());
        }
        try {
            // readInputStream closes the asset stream once it has been read.
            return readInputStream(context.getAssets().open(name));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取文本文件
     *
     * @param path 绝对路径或相对于根目录的路径
     * @return 文件内容，文件不存在或读取失败时返回null
     */
    public static String readTextFromSDcard(String path) {
        File file = new File(getFileName(path));
        // isFile is false for missing paths and for directories, so both give null without an
        // exception.
        if (!file.isFile()) {
            return null;
        }
        try {
            return readInputStream(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把文本写入文件，覆盖原内容
     *
     * @param path 绝对路径或相对于根目录的路径
     */
    public static void saveText2Sdcard(String text, String path) {
        // Null text writes an empty file, which truncates any old content.
        if (text == null) {
            text = "";
        }
        OutputStream out = null;
        try {
            // FileOutputStream overwrites but does not create folders, so the parent folders are
            // made first.
            File file = createParent(path);
            out = new FileOutputStream(file);
            out.write(text.getBytes(CHARSET));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * 把输入流写入文件，并关闭输入流
     *
     * @param path 绝对路径或相对于根目录的路径
     * @return 全部写入成功时为true
     */
    public static boolean saveFile(InputStream inputStream, String path) {
        // Null input returns false without touching the target file.
        if (inputStream == null) {
            return false;
        }
        File file = null;
        OutputStream out = null;
        boolean success = false;
        try {
            file = createParent(path);
            out = new FileOutputStream(file);
            // Copies in 4 KB chunks until read returns -1.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
            // The input stream is closed even on failure, so callers must not reuse it.
            close(inputStream);
        }
        // A partial copy is deleted so no truncated file remains at the path.
        if (!success && file != null) {
            file.delete();
        }
        return success;
    }

    /**
     * 按UTF-8读取输入流的全部内容，并关闭输入流
     *
     * @return 读取失败时返回null
     */
    public static String readInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            // Bytes are collected before decoding, so a multi-byte UTF-8 character split across
            // two buffer reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(CHARSET);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(inputStream);
        }
        return null;
    }

    /**
     * 删除目录及其中所有文件；也可删除单个文件
     */
    public static void deleteDir(String path) {
        if (path == null) {
            return;
        }
        // Relative paths resolve against ROOT_PATH, like everywhere else in this class.
        delete(new File(getFileName(path)));
    }

    private static void delete(File file) {
        // listFiles is null for plain files and missing paths, which ends the recursion. Children
        // go first because File.delete fails on a directory that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static File createParent(String path) {
        File file = new File(getFileName(path));
        File parent = file.getParentFile();
        // mkdirs creates every missing ancestor. If it fails, opening the stream then throws, and
        // the caller's catch handles that.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /**
     * Close errors are logged and swallowed, so a failing close in a finally block cannot replace
     * the main outcome.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
