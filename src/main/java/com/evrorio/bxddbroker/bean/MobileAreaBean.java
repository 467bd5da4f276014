/*
 * Response bean holding one data object of strings: mobile, province, code, post, city, type.
 */
package com.evrorio.bxddbroker.bean;

public class MobileAreaBean extends BaseBean {

    public Data data;

    public class Data {

        public String mobile;
        public String province;
        public String code;
        public String post;
        public String city;
        public String type;
    }
}
