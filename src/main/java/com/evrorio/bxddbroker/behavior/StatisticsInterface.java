/*
 * Contract for a statistics task: prepare tells whether an upload is due, and upload sends it.
 */
package com.evrorio.bxddbroker.behavior;

public interface StatisticsInterface {
    boolean prepare();

    void upload();
}
