/*
 * Checks 18-character ID numbers and reads sex, birth date and age from them. Validation, birth
 * date and age all go through parseBirth, so an unreadable date makes the birth and age methods
 * fall back to an empty string or zero. validateCard also compares the last character with a
 * weighted mod-11 code computed over the first 17 digits.
 */
package com.evrorio.bxddbroker.utils;

import com.evrorio.bxddbroker.R;

import java.util.Calendar;

/**
 * 18位居民身份证号码工具：校验、性别、出生日期、年龄
 */
public class IDCardUtils {

    private static final int LENGTH = 18;

    /**
     * 校验身份证号码：格式、出生日期和最后一位校验码(ISO 7064 MOD 11-2)
     */
    public static boolean validateCard(String idCard) {
        if (idCard == null || idCard.length() != LENGTH) {
            return false;
        }
        // Only the first 17 characters must be digits. The last one may be X, and it is
        // upper-cased first, so a lowercase x also passes.
        for (int i = 0; i < LENGTH - 1; i++) {
            if (!Character.isDigit(idCard.charAt(i))) {
                return false;
            }
        }
        if (parseBirth(idCard) == null) {
            return false;
        }
        char last = Character.toUpperCase(idCard.charAt(LENGTH - 1));
        return last == checkCode(idCard);
    }

    /**
     * 由前17位计算校验码：第i位(从0起)的权重为 2^(17-i) mod 11
     */
    private static char checkCode(String idCard) {
        int sum = 0;
        int weight = 1;
        // The loop walks backward so the weight doubles mod 11 at each step: index 16 gets 2, 15
        // gets 4, 14 gets 8 and 13 gets 5.
        for (int i = LENGTH - 2; i >= 0; i--) {
            weight = (weight * 2) % 11;
            sum += (idCard.charAt(i) - '0') * weight;
        }
        // Maps the remainder to the code: remainder 0 gives 1, 1 gives 0, 2 gives 10, shown as X,
        // and 3 gives 9.
        int code = (12 - sum % 11) % 11;
        return code == 10 ? 'X' : (char) ('0' + code);
    }

    /**
     * 第17位奇数为男，偶数为女；号码无法判断时返回""
     */
    public static String getSexByIdCard(String idCard) {
        if (idCard == null || idCard.length() != LENGTH) {
            return "";
        }
        // Index 16 is the 17th character.
        char c = idCard.charAt(LENGTH - 2);
        if (!Character.isDigit(c)) {
            return "";
        }
        // An odd digit such as 3 gives 男, and an even digit such as 4 gives 女.
        return (c - '0') % 2 == 1 ? "男" : "女";
    }

    /**
     * @return 出生日期"yyyy-MM-dd"，号码无法解析时返回""
     */
    public static String getBirthByIdCard(String idCard) {
        int[] birth = parseBirth(idCard);
        if (birth == null) {
            return "";
        }
        return String.format("%04d-%02d-%02d", birth[0], birth[1], birth[2]);
    }

    /**
     * @return 到今天的周岁，号码无法解析时返回0
     */
    public static int getAgeByIdCard(String idCard) {
        int[] birth = parseBirth(idCard);
        if (birth == null) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth[0];
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);
        // Subtracts one year until this year's birthday has arrived. For someone born on 06-15, on
        // 06-14 the age is one less than the difference in years.
        if (month < birth[1] || (month == birth[1] && day < birth[2])) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * 按身份证的性别返回默认头像，无法判断时返回默认头像
     */
    public static int getDefaultContactIcon(String idCard) {
        String sex = getSexByIdCard(idCard);
        if ("女".equals(sex)) {
            return R.mipmap.plan_head_girl;
        } else if ("男".equals(sex)) {
            return R.mipmap.plan_head_boy;
        }
        return R.mipmap.head_default;
    }

    /**
     * 解析第7到14位的出生日期
     *
     * @return {年, 月, 日}；不是1900年以后到今天之间的有效日期时返回null
     */
    private static int[] parseBirth(String idCard) {
        if (idCard == null || idCard.length() != LENGTH) {
            return null;
        }
        String str = idCard.substring(6, 14);
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return null;
            }
        }
        // All eight characters are digits at this point, so parseInt cannot fail.
        int year = Integer.parseInt(str.substring(0, 4));
        int month = Integer.parseInt(str.substring(4, 6));
        int day = Integer.parseInt(str.substring(6, 8));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // clear resets the time fields, so the later comparison with now uses midnight of the
        // birth day.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // The day is checked against the real length of that month, so day 31 in April is
        // rejected, and February 29 passes only in leap years.
        if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // A birth date after the current moment is rejected, while today's date still passes.
        if (calendar.after(Calendar.getInstance())) {
            return null;
        }
        return new int[]{year, month, day};
    }
}
