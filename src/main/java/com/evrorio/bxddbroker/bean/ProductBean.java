/*
 * Holds a product list from a response, each Product carrying display strings and two flags that
 * are true only when the field is the string "1". Products compare and hash by id alone, so list
 * calls such as contains or indexOf match two entries with the same id even if their other fields
 * differ.
 */
package com.evrorio.bxddbroker.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品列表
 */
public class ProductBean extends BaseBean {

    public List<Product> data = new ArrayList<Product>(1);

    public class Product implements Serializable {
        public String id;
        public String image;
        public String productName;
        public String shortName;
        public String intro;
        public String companyName;
        public String isnew;                        // 1是新品
        public String ishot;                        // 1是热门

        public boolean isNew() {                    // 是否是新品
            return TextUtils.equals(this.isnew, "1");
        }

        public boolean isHot() {                    // 是否是热门
            return TextUtils.equals(this.ishot, "1");
        }

        @Override
        public boolean equals(Object object) {
            boolean equals = false;
            if (object != null) {
                Product product = (Product) object;
                // TextUtils.equals also treats two null ids as equal.
                equals = TextUtils.equals(this.id, product.id);
            }

            return equals;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // A null id hashes to 31, which matches equals treating two null ids as equal.
            result = prime * result + ((id == null) ? 0 : id.hashCode());

            return result;
        }

    }
}
