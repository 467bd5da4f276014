/*
 * A two-level string cache: an LruCache in memory sized by the UTF-8 byte length of its values,
 * with encrypted text files on disk behind it. Keys are made per-user through CacheUtils unless
 * the caller passes isPersonal false. A get that misses memory reads from disk and keeps the
 * result in memory. A save updates memory and then writes encoded text on FileUtils' thread pool.
 * init must supply a Context before asset-backed keys are read, and AssetsCacheUtils uses the same
 * memory cache through getCache.
 */
package com.evrorio.bxddbroker.version;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.evrorio.bxddbroker.utils.CacheUtils;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;
import com.evrorio.bxddbroker.utils.fileutils.FileUtils;
import com.solnofen.broker.EncryptionHelper;

import java.io.UnsupportedEncodingException;

/**
 * 缓存工具类;
 * 先使用内存缓存,再使用加密后的磁盘缓存;
 *
 */
public class LruCacheHelper {
    /**
     * Relative folder for disk entries; getFileName prefixes it to encoded key names and update
     * deletes the folder it resolves to.
     */
    private final String DIRECTOR_NAME = "cache/";
    
    private FileHelper mFileHelper = new FileHelper();

    //LruCache type not null
    private static LruCache<String, String> mLruCache;

    // 单例模式
    private static LruCacheHelper mInstance;

    private Context mContext;

    private LruCacheHelper() {

        // 获取最大的运行内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Capacity is counted in bytes through sizeOf, so a heap limit of 256 MB gives about 32 MB
        // of cached text.
        int cacheSize = maxMemory / 8;
        mLruCache = new LruCache<String, String>(cacheSize) {
            @Override
            protected int sizeOf(String key, String value) {
                // 在每次存入缓存的时候调用
                try {
                    return value.getBytes("UTF-8").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Falls back to the platform default charset only if UTF-8 is unsupported.
                    return value.getBytes().length;
                }
            }
        };

    }

    public static LruCacheHelper getInstance() {

        if (mInstance == null) {
            synchronized (LruCacheHelper.class) {
                if (mInstance == null) {
                    mInstance = new LruCacheHelper();
                }
            }
        }
        return mInstance;
    }


    /**
     * 根据key获取缓存中的数据;先从MemoryCache中获取，再从Disk获取;
     * @param key
     * @return
     */
    public String get(String key) {
    	return get(key, true);
    }
    
    /**
     * The personal key is applied before both lookups, so the same key name reaches a different
     * entry with and without isPersonal.
     */
    public String get(String key,boolean isPersonal) {
    	if(isPersonal){
    		key = CacheUtils.getPersonalKey(key);
    	}
        String tartget = getFromMemoryCache(key);
        // An empty string counts as a miss, so an empty disk result is cached as "" and read from
        // disk again on the next call.
        if (TextUtils.isEmpty(tartget)) {
            tartget = readFromDisk(key);
            if (tartget == null) {
                tartget = "";
            }
            addToMemoryCache(key, tartget);
        }
        return tartget;
    }

    public void save(String key, String value) {
    	save(key, value, true);
    }
    
    /**
     * 保存数据,先将原数据移除,再保存现有数据;
     * @param key
     * @param value 原始数据
     */
    public void save(String key, String value,boolean isPersonal) {
    	if(isPersonal){
    		key = CacheUtils.getPersonalKey(key);
    	}
        // Removing first makes LruCache drop the old entry's size before the new value is counted.
        mLruCache.remove(key);
        mLruCache.put(key, value);
        writeToDisk(key, value);
    }

    // 写入缓存
    private void addToMemoryCache(String key, String target) {
        mLruCache.put(key, target);
    }

    // 从缓存中获取内容
    private String getFromMemoryCache(String key) {
        return mLruCache.get(key);
    }

    // 从Files中读取内容
    private String readFromDisk(String key) {
    	String filePath = key;
    	// Any key containing "asset" is read from the assets folder as-is, without the cache/
    	// prefix or decoding.
    	if(filePath.contains("asset")){
    		//读取assest
    		return mFileHelper.readAssertsFile(mContext, filePath);
    	}else{
    		filePath = getFileName(key);
    		String value = mFileHelper.readTextFromSDcard(filePath);
        	String result = null;
    		try {
    			result = EncryptionHelper.decodeString(value);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		
    		// If decoding throws or returns null, the raw file text is returned, so entries
    		// written without encoding still read back.
    		if(result == null)
    			result = value;
    		return result;
    	}
    	
    }

    private void writeToDisk(String key, String target) {
    	String filePath  = getFileName(key);
    	// The value is encoded here and the file is written later on FileUtils' pool, so a read
    	// right after save may still find the old file.
    	target = EncryptionHelper.encodeString(target);
        FileUtils.getInstance().saveText2Sdcard(target, filePath);
    }

    /**
     * 获取存储key的真实文件路径;
     * 若已经包含FileHelper#ROOT_PATH,则直接返回;
     * @param targetName 传入key;若key为文件的名称不会加密,否则前面会添加"cache/",后面会加密;
     * @return
     */
    protected final String getFileName(String targetName) {
    	// A key that already contains FileHelper.ROOT_PATH is used unchanged as a path; any other
    	// key becomes cache/ plus its encoded form.
    	if(!targetName.contains(FileHelper.ROOT_PATH)){
    		targetName = DIRECTOR_NAME + EncryptionHelper.encodeString(targetName);
    	}
        return targetName;
    }

    /**
     * 必须在使用前调用;
     *
     * @param context
     */
    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * 调用该方法后，磁盘上的缓存文件将被删除;
     */
    public void update(){
        //删除文件
        FileHelper.deleteDir(FileHelper.getFileName(DIRECTOR_NAME));
    }
    
    /**
     * Gives out the shared memory cache itself, so AssetsCacheUtils reads and writes the same
     * entries.
     */
    public LruCache getCache(){
    	return mLruCache;
    }

}
