/*
 * Supplies head-image version keys to CheckBase's comparison: the local value comes from head_img
 * and the server value from head_imgServer, both personal strings.
 */
package com.evrorio.bxddbroker.version.module;

import com.evrorio.bxddbroker.utils.CacheUtils;

public class CheckHeadImage extends CheckBase {

    public String getLocalVersion() {
        return CacheUtils.getPeronalStr("head_img");
    }

    public String getServerVersion() {
        return CacheUtils.getPeronalStr("head_imgServer");
    }

    public void request() {


    }
}
