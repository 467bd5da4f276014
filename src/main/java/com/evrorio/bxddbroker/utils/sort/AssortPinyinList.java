/*
 * Groups objects by the uppercase first letter of their toString text, reading Chinese characters
 * by their Hanyu Pinyin through pinyin4j. The letter for each character is kept in a static map
 * that every instance shares. The first constructor call loads that map from LruCacheHelper under
 * a non-personal key, and save writes it back. A constructor must have run before getFirstChar is
 * called, because the static map is null until then.
 */
package com.evrorio.bxddbroker.utils.sort;

import android.text.TextUtils;

import com.evrorio.bxddbroker.utils.JsonUtil;
import com.evrorio.bxddbroker.version.LruCacheHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  list 按拼音分类
 *
 */
public class AssortPinyinList<T> 
{
	private static final String KEY = "pinyin";
	private static Map<String,String> mCacheMap;
	
	/**
	 * The key for each element is getFirstChar of its toString, so an element whose text is empty
	 * makes charAt throw.
	 */
	private HashList<String, T> hashList = new HashList<String, T>(new KeySort<String,T>()
			{
				@Override
				public String getKey(T t) 
				{
					String str = t.toString();
					return getFirstChar(str);
				}
	
			});
	
	public AssortPinyinList()
	{
		// Only the first construction loads the map; later instances reuse the same static map.
		if(mCacheMap == null){
			mCacheMap = new HashMap<String, String>(1);
			String result = LruCacheHelper.getInstance().get(KEY,false);
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject jsonObject = new JSONObject(result);
					Iterator<String> iterator = jsonObject.keys();
					while(iterator.hasNext()){
						String key = iterator.next();
						String value = JsonUtil.getValue(jsonObject, key);
						mCacheMap.put(key, value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * 保存缓存数据
	 */
	public static void save(){
		
		JSONObject jsonObject = new JSONObject(mCacheMap);
		LruCacheHelper.getInstance().save(KEY, jsonObject.toString(),false);
	}
	
	public static String getFirstChar(String str)
	{
		char c = str.charAt(0);
		String firstEnglish = mCacheMap.get(String.valueOf(c));
		if(TextUtils.isEmpty(firstEnglish)){
			
			// Characters without a pinyin reading come back null and fall through to the
			// Latin-letter test, so 'b' becomes "B" and a digit or symbol becomes "#".
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
			
			if(pinyins == null)
			{
				if(c >= 'a' && c<= 'z')
				{
					c -= 32;
				}
	
				if(c >= 'A' && c<= 'Z')
				{
					firstEnglish = String.valueOf(c);
				}
				else
				{
					firstEnglish = "#";
				}
			}
			else
			{
				// Uses the first reading's first letter and subtracts 32 to turn it from lowercase
				// to uppercase.
				firstEnglish =  String.valueOf((char)(pinyins[0].charAt(0)-32));
			}
			
			if(firstEnglish == null)
			{
				firstEnglish = "?";
			}
			mCacheMap.put(String.valueOf(c), firstEnglish);
		}
		
		
		return firstEnglish;
	}

	public HashList<String, T> getHashList()
	{
		return hashList;
	}
	
}
