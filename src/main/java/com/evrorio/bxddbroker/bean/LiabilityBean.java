/*
 * One liability entry that sorts by priority, highest first, and whose identity is the id and Pid
 * pair.
 */
package com.evrorio.bxddbroker.bean;

import android.text.TextUtils;

public class LiabilityBean implements Comparable {

    public String id;
    public String Pid;
    public String productName;
    public String companyName;
    public String liability;
    public String SecurityMoney;
    public String productFrom;

    public String shortName;// 责任名称

    public int priority = 0;

    /**
     * Objects that are not LiabilityBeans compare as 0 instead of throwing. Example: priorities 3
     * and 1 give Integer.compare(1, 3) = -1 for the priority-3 bean, so it sorts first.
     */
    @Override
    public int compareTo(Object o) {
        int result = 0;
        if (o instanceof LiabilityBean) {
            LiabilityBean another = (LiabilityBean) o;
            // Positive when the other bean has the higher priority, so it sorts first.
            result = Integer.compare(another.priority, priority);
        }
        return result;
    }

    /**
     * Only id and Pid decide equality, with null matching null. Priority and names are ignored, so
     * two equal beans can still compare nonzero by priority.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (o == null) {
                result = false;
            } else if (getClass() != o.getClass()) {
                result = false;
            } else {
                LiabilityBean other = (LiabilityBean) o;
                if (!TextUtils.equals(this.id, other.id)
                        || !TextUtils.equals(this.Pid, other.Pid)
                        ) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((Pid == null) ? 0 : Pid.hashCode());
        return result;
    }
}
