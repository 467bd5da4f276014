/*
 * Serializable holder for two strings, dict and tsid, with a fixed serialVersionUID.
 */
package com.evrorio.bxddbroker.bean;

import java.io.Serializable;

public class UploadLogFileBean implements Serializable {
    private static final long serialVersionUID = 0L;

    public String dict;
    public String tsid;
}
