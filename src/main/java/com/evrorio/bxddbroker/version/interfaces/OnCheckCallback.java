/*
 * Receives a version check's outcome: an error code or response JSON.
 */
package com.evrorio.bxddbroker.version.interfaces;

public interface OnCheckCallback {
    void onCheckVersionFailed(int error);

    void onCheckVersionSuccessed(String json);
}
