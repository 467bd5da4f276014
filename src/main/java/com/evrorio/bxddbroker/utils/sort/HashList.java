/*
 * Groups values under keys computed by KeySort. Keys are kept in first-seen order in one list and
 * each group's values in a map, so a position maps to a group. A caller adds values, then calls
 * sort to order the groups and their members. The index-based getters read through mKeys, so
 * indexes only make sense against the current order.
 */
package com.evrorio.bxddbroker.utils.sort;

import com.evrorio.bxddbroker.utils.sort.pingyin.LanguageComparator_CN;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按{@link KeySort}给出的键分组的列表：每个键一组，组按键排序
 */
public class HashList<K, V>
{
	/**
	 * Key that collects the values with no letter; it is sorted after all other keys.
	 */
	private static final String OTHER_KEY = "#";

	/**
	 * Supplies each value's group key; it is called once per add.
	 */
	private KeySort<K, V> mKeySort;

	/**
	 * Holds the group order. Each key appears once, since add appends a key only when the map
	 * lacks it.
	 */
	private List<K> mKeys = new ArrayList<K>();

	private Map<K, List<V>> mMap = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort)
	{
		this.mKeySort = keySort;
	}

	/**
	 * @return 组数
	 */
	public int size()
	{
		return mKeys.size();
	}

	public K getKeyIndex(int keyIndex)
	{
		return mKeys.get(keyIndex);
	}

	public List<V> getValueListIndex(int keyIndex)
	{
		// An out-of-range index throws from the key list.
		return mMap.get(mKeys.get(keyIndex));
	}

	public V getValueIndex(int keyIndex, int valueIndex)
	{
		return getValueListIndex(keyIndex).get(valueIndex);
	}

	/**
	 * @return 键所在的组，没有时返回-1
	 */
	public int indexOfKey(K k)
	{
		// Uses equals; the returned position changes after sort.
		return mKeys.indexOf(k);
	}

	public void clear()
	{
		mKeys.clear();
		mMap.clear();
	}

	/**
	 * 加到其键所在的组，没有时新建一组放在最后
	 */
	public void add(V v)
	{
		// Keys need consistent equals and hashCode, because groups are looked up in a HashMap.
		K key = mKeySort.getKey(v);
		List<V> list = mMap.get(key);
		if (list == null)
		{
			list = new ArrayList<V>();
			mMap.put(key, list);
			mKeys.add(key);
		}
		list.add(v);
	}

	/**
	 * 组按键排序("#"在最后)，组内按toString()的拼音排序
	 */
	public void sort()
	{
		Collections.sort(mKeys, new Comparator<K>()
		{
			@Override
			public int compare(K k1, K k2)
			{
				// Keys compare by their string form, so a null key becomes "null". "#" is forced
				// after every other key, for example [B, #, A] sorts to [A, B, #].
				String s1 = String.valueOf(k1);
				String s2 = String.valueOf(k2);
				boolean other1 = OTHER_KEY.equals(s1);
				boolean other2 = OTHER_KEY.equals(s2);
				if (other1 || other2)
				{
					return other1 == other2 ? 0 : (other1 ? 1 : -1);
				}
				// Plain String order by UTF-16 code unit, not pinyin.
				return s1.compareTo(s2);
			}
		});
		final LanguageComparator_CN comparator = new LanguageComparator_CN();
		// Each group is sorted on its own, comparing values by toString with the pinyin
		// comparator.
		for (List<V> list : mMap.values())
		{
			Collections.sort(list, new Comparator<V>()
			{
				@Override
				public int compare(V v1, V v2)
				{
					return comparator.compare(String.valueOf(v1), String.valueOf(v2));
				}
			});
		}
	}
}
