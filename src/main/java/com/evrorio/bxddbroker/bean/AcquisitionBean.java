/*
 * Holds a response whose data is a list of Acquisition records, each made only of text fields. An
 * Acquisition counts as finished when its status is "1". Two records are equal when both id and
 * Aid match, and the hash uses the same pair. The natural order sorts by addTime ascending. Three
 * static comparators give other orders: addTime descending, warnTime descending, and a
 * points-based order that weighs warnTime against the current clock and then addTime.
 */
package com.evrorio.bxddbroker.bean;

import android.text.TextUtils;

import com.evrorio.bxddbroker.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AcquisitionBean extends BaseBean {

    /**
     * Starts as an empty list, so code that iterates data sees no elements instead of null when
     * nothing else is assigned.
     */
    public List<Acquisition> data = new ArrayList<AcquisitionBean.Acquisition>(
            1);

    public static class Acquisition implements Serializable,
            Comparable<Acquisition> {
        public String Aid;
        public String addTime;
        public String appMsg;
        public String contents;
        public String id;
        public String sendCard;
        public String status;
        public String tMobile;
        public String tName;
        public String telCall;
        public String telMsg;
        public String title;
        public String type;
        public String warnTime;

        /**
         * TextUtils.equals tolerates null, so a record with no status counts as unfinished.
         */
        public boolean hasFinish() {
            return TextUtils.equals("1", status);
        }

        /**
         * Only the local copy changes, and hasFinish returns true from then on.
         */
        public void setFinish() {
            status = "1";
        }

        @Override
        public int compareTo(Acquisition another) {
            // Both sides are scaled by the same factor, so the result is plain ascending addTime;
            // for example, 100 sorts before 200.
            long time = Utils.parseLong(addTime) * 1000;
            long pTime = Utils.parseLong(another.addTime) * 1000;
            return Long.compare(time, pTime);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, with a null field adding 0, so equal records
            // always hash alike.
            int result = 31 + ((id == null) ? 0 : id.hashCode());
            result = result * 31 + ((Aid == null) ? 0 : Aid.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            // Exact class match, so an instance of a subclass never equals an instance of this
            // class.
            if (getClass() != o.getClass()) {
                return false;
            }
            Acquisition acq = (Acquisition) o;

            return TextUtils.equals(this.id, acq.id)
                    && TextUtils.equals(this.Aid, acq.Aid);
        }

        /**
         * Sorts newest addTime first: with lhs 100 and rhs 200 the result is 100, which is
         * positive, so rhs comes first.
         */
        public static Comparator mCompareAddTime = new Comparator<Acquisition>() {

            @Override
            public int compare(Acquisition lhs, Acquisition rhs) {
                long lTime = Utils.parseLong(lhs.addTime);
                long rTime = Utils.parseLong(rhs.addTime);
                return (int) (rTime - lTime);
            }
        };

        /**
         * Same descending order as mCompareAddTime, but on warnTime.
         */
        public static Comparator mCompareWarnTime = new Comparator<Acquisition>() {

            @Override
            public int compare(Acquisition lhs, Acquisition rhs) {
                long lTime = Utils.parseLong(lhs.warnTime);
                long rTime = Utils.parseLong(rhs.warnTime);
                return (int) (rTime - lTime);
            }
        };

        /**
         * Each side collects points, and rValue - lValue is returned, so the side with more points
         * sorts first. Example, with now at 1000 s: lhs warn 2000 and rhs warn 3000 are both
         * future, so lhs gets 5. With lhs addTime 10 and rhs 20, rhs gets 2. The result is 2 - 5 =
         * -3, so lhs comes first.
         */
        public static Comparator mCompareAcquition = new Comparator<Acquisition>() {

            @Override
            public int compare(Acquisition lhs, Acquisition rhs) {
                // warnTime is in seconds and is scaled to milliseconds so it can be compared with
                // System.currentTimeMillis().
                long lWarTime = Utils.parseLong(lhs.warnTime) * 1000;
                long rWarTime = Utils.parseLong(rhs.warnTime) * 1000;
                // Read again on every comparison, so the same pair can rank differently depending
                // on when the sort runs.
                long curTime = System.currentTimeMillis();

                int lValue = 0;
                int rValue = 0;
                // 提醒时间大于当前时间
                if ((lWarTime > curTime) && (rWarTime > curTime)) {
                    // When both times are equal and in the future, neither gets the 5.
                    if (lWarTime < rWarTime) {
                        lValue += 5;
                    } else if (lWarTime > rWarTime) {
                        rValue += 5;
                    }
                }

                // 提醒时间小于当前时间
                if (lWarTime < curTime) {
                    // A past warnTime hands 5 points to the other side. When both are past, both
                    // get 5 and they cancel out. A warnTime exactly equal to now earns no points
                    // at all.
                    rValue += 5;
                }
                if (rWarTime < curTime) {
                    lValue += 5;
                }

                // Left in seconds because the two addTimes are only compared with each other; the
                // newer one gets 2 points.
                long lAddTime = Utils.parseLong(lhs.addTime);
                long rAddTime = Utils.parseLong(rhs.addTime);
                if (lAddTime > rAddTime) {
                    lValue += 2;
                } else if (lAddTime < rAddTime) {
                    rValue += 2;
                }
                return rValue - lValue;
            }
        };
    }
}
