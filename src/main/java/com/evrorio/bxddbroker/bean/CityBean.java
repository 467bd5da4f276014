/*
 * List of cities; each City carries its province, its pinyin and an order key.
 */
package com.evrorio.bxddbroker.bean;

import java.util.List;

/**
 * @brief 城市列表信息实体
 */

public class CityBean {
    public List<City> cityList;

    public static class City {
        public String city;
        public String order;
        public String pinyin;
        public String province;

        /**
         * Returns the bare city name, so a City displays as its name wherever toString is used.
         */
        @Override
        public String toString() {
            return city;
        }
    }
}
