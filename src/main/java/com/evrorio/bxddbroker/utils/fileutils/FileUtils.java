/*
 * Static helpers name and create image files, write byte arrays to files, resolve a Uri to a file
 * path, check file size and empty a directory. The instance methods each hand one read or write to
 * the shared FileHelper on a pool of three threads and return at once. Their results arrive later
 * through a listener or callback on a pool thread, not the caller's thread, so code that touches
 * the UI must switch threads itself. Get the instance from getInstance before calling those
 * methods.
 */
package com.evrorio.bxddbroker.utils.fileutils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件工具类,目前提供 <br/>
 * <li>{@link #getInstance()} 获取单例对象。每次调用方法前需要先获取实时
 * <li>{@link #readAssertsFile(Context, String, OnFileOperationFinishedListener)
 * 异步读取Assets下的文件
 * <li>{@link #readInputStream(InputStream, OnFileOperationFinishedListener)
 * 异步读取输入流的内容
 * <li>{@link #readSdcardText(String, OnFileOperationFinishedListener)
 * 异步读取指定文件中的内容
 */
public class FileUtils {

	private FileHelper mFileHelper = new FileHelper();
	/**
	 * At most three operations run at the same time and the rest wait in the queue; every async
	 * method in this class shares this pool and it is never shut down.
	 */
	private ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(3);

	private static volatile FileUtils mInstance;

	private FileUtils() {
	}

	public static FileUtils getInstance() {
		// Double-checked lazy creation. The field is volatile, so the unsynchronized first read
		// sees either null or a fully built instance.
		if (mInstance == null) {
			synchronized(FileUtils.class){
				if (mInstance == null) {
					mInstance = new FileUtils();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 创建文件
	 * 
	 * @return
	 */
	public static File createFile(File folder) {
		// 格式化时间，作为文件名称
		return new File(folder, createFileName());
	}

	/**
	 * Four S letters print the milliseconds padded to four digits, so names look like
	 * img_yyyyMMdd_HHmmssSSSS.jpg; two calls in the same millisecond get the same name.
	 */
	public static String createFileName() {
		// 文件名:
		// 格式化时间，作为文件名称
		String fileName = new SimpleDateFormat("yyyyMMdd_HHmmssSSSS")
				.format(new Date());
		return "img_" + fileName + ".jpg";
	}

	/**
	 * 返回相机拍照之后图片的路径
	 **/
	public static String getImagePath() {
		// 格式化时间，作为文件名
		File file = createFile(getImageFolder(FileHelper.IMAGE_PATH));
		// Only the folder is created here; the file itself does not exist until something writes
		// to this path.
		String cameraImagePath = file.getAbsolutePath();
		return cameraImagePath;
	}

	/**
	 * 图片保存路径
	 **/
	public static File getImageFolder(String folderPath) {
		File folder = new File(folderPath);
		if (!folder.exists()) {
			// The mkdirs result is ignored, so the folder is returned even if it could not be
			// created.
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * 根据byte数组，在指定的目录中生成文件
	 * 
	 * @param b
	 *            byte数组,
	 * @param outputFile
	 *            文件生成地址
	 * @return File 返回生成的文件
	 */
	public static File getFileFromBytes(byte[] b, String outputFile) {
		// If opening or writing fails, the error is only printed and the File object is still
		// returned, so callers cannot tell from the result whether the bytes were written.
		File ret = null;
		FileOutputStream fstream = null;
		try {
			ret = new File(outputFile);
			fstream = new FileOutputStream(ret);
			fstream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close in finally so the stream is released whether the write succeeded or threw.
			if (fstream != null) {
				try {
					fstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * 根据Uri获取文件的真实路径; 无scheme或为file时返回Uri的路径,
	 * 为content时从内容提供者中查询其真实路径
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (null == uri)
			return null;

		// No scheme or file gives the Uri's own path, content queries the provider's DATA column
		// for the first row, and any other scheme leaves the result null.
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA },
					null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					// A missing column, an empty result or a null cursor all leave data null.
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 判断文件是否存在且不超过10M
	 * 
	 * @param file
	 *            原始文件
	 */
	public static boolean isEnableFile(File file) {
		// The limit is 10 * 1024 * 1024 = 10485760 bytes, and a file of exactly that size still
		// passes.
		return file.exists() && file.length() <= 10 * 1024 * 1024;
	}

	/**
	 * 读取Assert文件夹的文件
	 * 
	 * @param context
	 *            上下文对象,建议使用全局上下文
	 * @param name
	 *            文件名
	 * @param listener
	 *            文件读取完成后回掉接口
	 */
	public void readAssertsFile(final Context context, final String name,
			final OnFileOperationFinishedListener<String> listener) {// 异步读取Assets文件夹下的文件
		mFixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				String result = mFileHelper.readAssertsFile(context, name);
				// A null listener is allowed; the read still runs and its result is dropped.
				if (listener != null) {
					listener.onFinished(result);
				}
			}

		});
	}

	/**
	 * 异步读取数据流
	 * 
	 * @param inputStream
	 *            数据流
	 * @param listener
	 *            读取完成后回调接口
	 */
	public void readInputStream(final InputStream inputStream,
			final OnFileOperationFinishedListener<String> listener) {
		mFixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				String result = mFileHelper.readInputStream(inputStream);
				if (listener != null) {
					listener.onFinished(result);
				}
			}

		});
	}

	/**
	 * 异步读取文件中的内容
	 * 
	 * @param fileName
	 *            文件路径
	 * @param listener
	 *            读取完成后回调接口
	 */
	public void readSdcardText(final String fileName,
			final OnFileOperationFinishedListener<String> listener) {
		mFixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				String result = mFileHelper.readTextFromSDcard(fileName);
				if (listener != null)
					listener.onFinished(result);
			}
		});
	}

	/**
	 * 异步将文本保存到磁盘
	 * 
	 * @param text
	 *            文本内容
	 * @param savePath
	 *            保存路径
	 */
	public void saveText2Sdcard(final String text, final String savePath) {
		mFixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				mFileHelper.saveText2Sdcard(text, savePath);
			}

		});
	}

	/**
	 * 异步保存inputStream数据到指定文件中
	 * 
	 * @param inputStream
	 *            数据流
	 * @param fileLocalUrl
	 *            保存文件路径
	 */
	public void saveFile(final InputStream inputStream,
			final String fileLocalUrl) {
		// With a null callback the save runs but its success flag is not reported.
		saveFile(inputStream, fileLocalUrl, null);
	}

	/**
	 * 异步保存inputStream数据到指定文件中
	 * 
	 * @param inputStream
	 *            数据流
	 * @param fileLocalUrl
	 *            保存文件路径
	 * @param callback
	 *            执行回掉
	 */
	public void saveFile(final InputStream inputStream,
			final String fileLocalUrl, final OnFileOperattionCallback callback) {
		mFixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				boolean flag = mFileHelper.saveFile(inputStream, fileLocalUrl);
				// The flag from FileHelper.saveFile is passed on, on the pool thread.
				if (callback != null)
					callback.isCompleted(flag);
			}

		});
	}

	/**
	 * 获得文件的绝对路径(filename相对于存储根目录)
	 * 
	 * @param filename
	 * @return
	 */
	public String getFileName(String filename) {
		return mFileHelper.getFileName(filename);
	}

    /**
     * 删除文件夹下所有文件
     * @param dir
     */
    public static void deleteAll(String dir){

        // A null or empty path does nothing; only the directory's direct children are deleted, and
        // since File.delete cannot remove a non-empty directory, such subfolders stay, with every
        // delete result ignored.
        if(!TextUtils.isEmpty(dir)){
            File fileDir = new File(dir);
            if(fileDir.exists()){
                File[] files = fileDir.listFiles();
                if(files != null && files.length > 0){
                    for(int index = 0;index < files.length;index++){
                        files[index].delete();
                    }
                }
            }
        }
    }
    
    
    
    /*-----------------------
     * 内部接口
     ------------------------*/

	/**
	 * 文件操作完成之后调用接口,在子线程中回调
	 * 
	 */
	public interface OnFileOperationFinishedListener<T> {
		void onFinished(T t);
	}

	/**
	 * This nested interface is the one the async save methods take; the nested
	 * OnFileOperationFinishedListener above is likewise separate from the top-level interface of
	 * that name.
	 */
	public interface OnFileOperattionCallback {

		/**
		 * 文件操作是否完成
		 * 
		 * @param flag
		 *            true 为完成
		 */
		void isCompleted(boolean flag);
	}

}
