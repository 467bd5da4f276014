/*
 * Holds a team's totals in info and its members in data, with every count preset to "0" and text
 * fields to empty strings, so a field the response leaves out still has a value. isMan reads the
 * "1" code in Sexy, and toString shows the member's name.
 */
package com.evrorio.bxddbroker.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 团队
 */
public class TeamMemberBean extends BaseBean {

    public Info info = new Info();
    public List<TeamMember> data = new ArrayList<TeamMember>(1);

    public class Info {
        public String customerTotal = "0";
        public String amountTotal = "0";
        public String customerUp = "0";
        public String amountUp = "0";
    }

    public class TeamMember implements Serializable {
        public String Aid = "";
        public String Fid = "";
        public String Fids = "";
        public String Uid = "";
        public String HeadImg = "";
        public String CName = "";
        public String Age = "";
        public String Sexy = "1";          // 1为男
        public String Mobile = "";
        public String describe = "";
        public String position = "";
        public String customer = "0";
        public String amount = "0";
        public String customerUp = "0";
        public String amountUp = "0";

        /**
         * Any other value, including an empty string, reads as not male.
         */
        public boolean isMan() {
            return TextUtils.equals("1", Sexy);
        }

        @Override
        public String toString() {
            // Falls back to "#" when CName is null or empty.
            return TextUtils.isEmpty(CName) ? "#" : CName;
        }

    }
}
