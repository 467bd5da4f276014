/*
 * Response bean that adds a single url string to BaseBean.
 */
package com.evrorio.bxddbroker.bean;

public class IntegrationBean extends BaseBean {

    public String url;
}
