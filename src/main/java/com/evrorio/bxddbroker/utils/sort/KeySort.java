/*
 * Maps a value to the key it is grouped or sorted under.
 */
package com.evrorio.bxddbroker.utils.sort;

public interface KeySort<K,V>
{
	K getKey(V v);
}
