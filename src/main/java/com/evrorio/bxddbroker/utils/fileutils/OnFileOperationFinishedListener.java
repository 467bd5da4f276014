/*
 * Generic callback that receives one result of type T; it is a separate type from the interface of
 * the same name nested in FileUtils.
 */
package com.evrorio.bxddbroker.utils.fileutils;

public interface OnFileOperationFinishedListener<T>
{
	void onFinished(T t);
}
