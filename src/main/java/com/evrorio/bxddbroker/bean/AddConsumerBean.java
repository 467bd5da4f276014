/*
 * Wraps a single ConsumerBean in data; unlike most response beans here, it does not extend
 * BaseBean.
 */
package com.evrorio.bxddbroker.bean;

/**
 * @brief 添加客户
 */

public class AddConsumerBean {
    public ConsumerBean data;
}
