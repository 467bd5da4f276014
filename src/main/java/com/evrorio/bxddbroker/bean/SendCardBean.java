/*
 * Response bean adding one url string to the fields inherited from BaseBean.
 */
package com.evrorio.bxddbroker.bean;

public class SendCardBean extends BaseBean {
    public String url;
}
