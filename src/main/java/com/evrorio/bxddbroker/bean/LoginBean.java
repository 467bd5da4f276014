/*
 * Login response whose data holds the signed-in user's profile. Every string defaults to "",
 * except vip and authentication, which default to "0", so unset fields read as empty rather than
 * null. Two helpers turn "1" flags into booleans.
 */
package com.evrorio.bxddbroker.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class LoginBean extends BaseBean implements Serializable {

    /**
     * Starts as an empty UserInfo, so a bean built without parsing still has a profile object to
     * read.
     */
    public UserInfo data = new UserInfo();

    public static class UserInfo implements Serializable {

        public String sKey = "";
        public String Aid = "";
        public String Uid = "";
        public String pKey = "";
        public String vip = "0";
        public String cardNum = "";
        public String position = "";
        public String company = "";
        public String companyAddress = "";
        public String describe = "";
        public String addTime = "";
        public String updateTime = "";
        public String authentication = "0";//是否已完善资质：0否，1是
        public String level = "";
        public String score = "";

        public String CName = "";
        public String Age = "";
        public String IDCard = "";
        public String Sexy = "";
        public String BirthDate = "";
        public String HeadImg = "";
        public String Mobile = "";
        public String Email = "";
        public String qq = "";
        public String wx = "";
        public String Fid = "";//Fid  表示是否已选择总机构 0 新用户  非0用户已绑定总机构
        public String revise = "";//revise 当且仅当为1 时才重新绑定总机构，0不显示重新绑定总机构，
        public String Fids = "";//当Fid>0 时出现该字段，
        public String fCName = "";//当Fid>0 时出现该字段，
        public String showTel = "";//当Fid>0 时出现该字段，

        /**
         * True only for the exact string "1"; "0", "", null and any other value give false.
         */
        public boolean isAuthentication() {
            return TextUtils.equals(authentication, "1");
        }

        /**
         * Same exact-"1" test applied to revise; any other value means false.
         */
        public boolean isRevise() {
            return TextUtils.equals(revise, "1");
        }
    }
}
