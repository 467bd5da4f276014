/*
 * One schedule item, plus three comparators for sorting lists of items. Times are strings read
 * with Utils.parseLong. needHighLight and mCompareDefault treat warnTime as Unix seconds, dividing
 * or multiplying by 1000 to line up with System.currentTimeMillis. set merges another item into
 * this one field by field, and equality is by id alone.
 */
package com.evrorio.bxddbroker.bean;

import android.text.TextUtils;

import com.evrorio.bxddbroker.utils.Utils;

import java.io.Serializable;
import java.util.Comparator;

public class PersonalSchedule implements Serializable {

    public String id;
    public String Aid;
    public String Uid;
    public String title;
    public String contents;
    public String notice_tel;
    public String notice_app;
    public String notice_msg;
    public String warnTime;
    public String addTime;
    public String updateTime;
    public String status;
    public String remark;

    // 提醒时间在当前时间前10分钟到后1小时之间时高亮
    public boolean needHighLight() {
        long time = Utils.parseLong(warnTime);
        long currentTime = System.currentTimeMillis() / 1000;
        long startTime = currentTime - 600;
        long endTime = currentTime + 3600;
        // Both bounds are exclusive. Example: at now = 10000 s the window is 9400 < warnTime <
        // 13600, so a reminder exactly 600 s ago is not highlighted.
        return startTime < time && time < endTime;
    }

    public boolean hasFinish() {
        return TextUtils.equals("1", status);
    }

    /**
     * Marks the item done locally by setting status to "1", the value hasFinish checks.
     */
    public void setFinish() {
        this.status = "1";
    }

    /**
     * Copies only non-empty fields from the argument, so null or "" values never overwrite
     * existing data, and a null argument does nothing. Example: merging {title: "", status: "1"}
     * changes only status.
     */
    public void set(PersonalSchedule personalSchedule) {
        if (personalSchedule != null) {
            if (!TextUtils.isEmpty(personalSchedule.id)) {
                this.id = personalSchedule.id;
            }
            if (!TextUtils.isEmpty(personalSchedule.Aid)) {
                this.Aid = personalSchedule.Aid;
            }
            if (!TextUtils.isEmpty(personalSchedule.Uid)) {
                this.Uid = personalSchedule.Uid;
            }
            if (!TextUtils.isEmpty(personalSchedule.title)) {
                this.title = personalSchedule.title;
            }
            if (!TextUtils.isEmpty(personalSchedule.contents)) {
                this.contents = personalSchedule.contents;
            }
            if (!TextUtils.isEmpty(personalSchedule.notice_tel)) {
                this.notice_tel = personalSchedule.notice_tel;
            }
            if (!TextUtils.isEmpty(personalSchedule.notice_app)) {
                this.notice_app = personalSchedule.notice_app;
            }
            if (!TextUtils.isEmpty(personalSchedule.notice_msg)) {
                this.notice_msg = personalSchedule.notice_msg;
            }
            if (!TextUtils.isEmpty(personalSchedule.warnTime)) {
                this.warnTime = personalSchedule.warnTime;
            }
            if (!TextUtils.isEmpty(personalSchedule.addTime)) {
                this.addTime = personalSchedule.addTime;
            }
            if (!TextUtils.isEmpty(personalSchedule.updateTime)) {
                this.updateTime = personalSchedule.updateTime;
            }
            if (!TextUtils.isEmpty(personalSchedule.status)) {
                this.status = personalSchedule.status;
            }
            if (!TextUtils.isEmpty(personalSchedule.remark)) {
                this.remark = personalSchedule.remark;
            }
        }
    }

    /**
     * Identity is id alone, with null matching null. The argument is cast directly, so it must be
     * a PersonalSchedule.
     */
    @Override
    public boolean equals(Object o) {
        PersonalSchedule other = (PersonalSchedule) o;
        return TextUtils.equals(this.id, other.id);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Newest addTime first, because it returns rhs minus lhs. Example: lhs 200 and rhs 500 give
     * 300, placing the 200 item after.
     */
    public static Comparator mCompareAddTime = new Comparator<PersonalSchedule>() {
        @Override
        public int compare(PersonalSchedule lhs, PersonalSchedule rhs) {
            long lTime = Utils.parseLong(lhs.addTime);
            long rTime = Utils.parseLong(rhs.addTime);
            return (int) (rTime - lTime);
        }
    };

    /**
     * Same ordering as mCompareAddTime, but on warnTime, so the latest reminder comes first.
     */
    public static Comparator mCompareWarningTime = new Comparator<PersonalSchedule>() {
        @Override
        public int compare(PersonalSchedule lhs, PersonalSchedule rhs) {
            long lTime = Utils.parseLong(lhs.warnTime);
            long rTime = Utils.parseLong(rhs.warnTime);
            return (int) (rTime - lTime);
        }
    };

    /**
     * Scores both sides and sorts the higher score first. A future reminder gains 5 over a past
     * one, and between two future reminders the earlier one gains 5. Two past reminders both gain
     * 5, which cancels out. The later addTime then adds 2 as a tie-breaker. Example: left due in
     * an hour, right due yesterday, same addTime: leftScore 5, rightScore 0, result -5, so left
     * comes first.
     */
    public static Comparator mCompareDefault = new Comparator<PersonalSchedule>() {
        @Override
        public int compare(PersonalSchedule left, PersonalSchedule right) {
            long leftWarTime = Utils.parseLong(left.warnTime) * 1000;
            long rightWarTime = Utils.parseLong(right.warnTime) * 1000;
            long curTime = System.currentTimeMillis();
            int leftScore = 0;
            int rightScore = 0;
            if (leftWarTime > curTime && rightWarTime > curTime) {
                if (leftWarTime < rightWarTime) {
                    leftScore += 5;
                } else if (leftWarTime > rightWarTime) {
                    rightScore += 5;
                }
            }
            if (leftWarTime < curTime) {
                rightScore += 5;
            }
            if (rightWarTime < curTime) {
                leftScore += 5;
            }

            long leftAddTime = Utils.parseLong(left.addTime);
            long rightAddTime = Utils.parseLong(right.addTime);

            if (leftAddTime > rightAddTime) {
                leftScore += 2;
            } else if (leftAddTime < rightAddTime) {
                rightScore += 2;
            }
            return rightScore - leftScore;
        }
    };
}
