/*
 * Returns asset text by name, first from memory and then from the assets folder on a miss. The
 * memory cache is the same LruCache object that LruCacheHelper owns, so both classes share entries
 * and a key used in one is visible in the other. init must set a Context before the first cache
 * miss, because reading assets needs one. save updates memory and then writes the text in the
 * background through FileUtils, using the key itself as the path.
 */
package com.evrorio.bxddbroker.version;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.evrorio.bxddbroker.utils.fileutils.FileHelper;
import com.evrorio.bxddbroker.utils.fileutils.FileUtils;

public class AssetsCacheUtils {
	
	/**
	 * Not used: keys are used as asset names exactly as given.
	 */
	private final String DIRECTOR_NAME = "data/";

	private FileHelper mFileHelper = new FileHelper();

	//LruCache type not null
	private static LruCache<String, String> mLruCache;

	// 单例模式
	private static AssetsCacheUtils mInstance;

	private Context mContext;

	private AssetsCacheUtils() {

		// 与LruCacheHelper共用同一个内存缓存
		mLruCache = LruCacheHelper.getInstance().getCache();

	}

	public static AssetsCacheUtils getInstance() {

		if (mInstance == null) {
			synchronized (AssetsCacheUtils.class) {
				if (mInstance == null) {
					mInstance = new AssetsCacheUtils();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 获取assets下的文件内容
	 * @param key 指定文件的名称
	 * @return
	 */
	public String get(String key) 
	{

		// An empty cached string counts as a miss, so an entry stored as "" is read from assets
		// again on every call.
		String tartget = getFromMemoryCache(key);
		if (TextUtils.isEmpty(tartget)) 
		{
			tartget = readFromDisk(key);
			if (tartget == null) {
				// A failed read is cached as "" so callers get a non-null value.
				tartget = "";
			}
			addToMemoryCache(key, tartget);
		}
		return tartget;
	}

	/**
	 * 保存数据
	 * @param key
	 * @param value 原始数据
	 */
	public void save(String key, String value) {
		// Removing first makes LruCache drop the old entry's size before the new value is counted.
		mLruCache.remove(key);
		mLruCache.put(key, value);
		// The write goes to FileUtils' thread pool, so it may not have finished when this method
		// returns.
		writeToDisk(key,value);
	}

	// 写入缓存
	private void addToMemoryCache(String key, String target) {
		mLruCache.put(key, target);
	}

	// 从缓存中获取内容
	private String getFromMemoryCache(String key) {
		return mLruCache.get(key);
	}

	// 从Assets中读取内容
	private String readFromDisk(String key) {
		String filename = getFileName(key);
		return mFileHelper.readAssertsFile(mContext, filename);
	}

	private void writeToDisk(String key, String target) {
		String filename = getFileName(key);
		FileUtils.getInstance().saveText2Sdcard(target, filename);
	}

	protected final String getFileName(String target) {
		return target;
	}

	/**
	 * 必须在使用前调用
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.mContext = context;
	}

}
