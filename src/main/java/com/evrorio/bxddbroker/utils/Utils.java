/*
 * Static helpers for an Android app: string-to-number conversion that returns zero instead of
 * throwing, relative and absolute formatting of Unix-second timestamps, money and file-size
 * formatting, regular-expression input checks, camera and gallery intents, device state queries
 * through system services, and JPEG recompression of bitmaps. The methods are independent except
 * the two double-click checks, which share the static lastClickTime, so calls from any screen
 * affect each other. Most timestamp helpers take seconds as strings, parse them through parseLong
 * or String2Int, and multiply by 1000 before building a Date.
 */
package com.evrorio.bxddbroker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class Utils {

  private static final String TAG = "BXDD/Utils";
  /**
   * Durations in seconds, used by getRefreshDate to bucket an age. A month is a fixed 30 days and
   * a year is 12 such months, 360 days, so dtime = 31104000 already counts as one year.
   */
  public static final long min = 60;// 分
  public static final long hour = min * 60;// 小时
  public static final long day = hour * 24;// 天
  public static final long week = day * 7;// 周
  public static final long month = day * 30;// 月
  public static final long year = month * 12;// 年

  /**
   * The class has only static members, and the private constructor keeps callers from creating
   * instances.
   */
  private Utils() {
  }

  /**
   * Milliseconds of the last accepted click, shared by both overloads. It starts at 0, so the
   * first call always returns false.
   */
  private static long lastClickTime;

  /**
   * Returns true for a call within 800 ms of the last accepted click, and a rejected call does not
   * move the base. Example: accepted at 1000, a call at 1500 returns true, a call at 1900 returns
   * false (900 ms) and becomes the new base. A zero or negative difference, such as after the
   * clock moves back, also counts as not fast.
   */
  public static boolean isFastDoubleClick() {
    long time = System.currentTimeMillis();
    long timeD = time - lastClickTime;
    if (0 < timeD && timeD < 800) {
      return true;
    }
    lastClickTime = time;
    return false;
  }

  /**
   * Same check with the caller's window, but against the same lastClickTime, so a click accepted
   * by one overload also opens the window for the other.
   */
  public static boolean isFastDoubleClick(long detaTime) {
    long time = System.currentTimeMillis();
    long timeD = time - lastClickTime;
    if (0 < timeD && timeD < detaTime) {
      return true;
    }
    lastClickTime = time;
    return false;
  }

  /**
   * String转int
   *
   * @param str
   * @return
   */
  public static int String2Int(String str) {
    // Null or empty returns 0 without parsing. Any parse failure, such as letters, "1.5" or a
    // value outside the int range, also gives 0, so 0 cannot tell bad input from a real zero.
    int result = 0;
    if (TextUtils.isEmpty(str)) {
      return result;
    }

    try {
      result = Integer.parseInt(str);
    } catch (Exception e) {

    }

    return result;
  }

  /**
   * Same contract as String2Int for the long range.
   */
  public static long String2Long(String str) {
    long result = 0;
    if (TextUtils.isEmpty(str)) {
      return result;
    }

    try {
      result = Long.parseLong(str);
    } catch (Exception e) {

    }

    return result;
  }

  /**
   * 去除String回车、换行符号
   *
   * @param str
   * @return
   */
  public static String stringTrim(String str) {
    if (!TextUtils.isEmpty(str)) {
      // The \s class already covers \r and \n, so every whitespace character is dropped, including
      // inner spaces: "a b\n" becomes "ab". Null and empty are returned unchanged.
      str = str.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll("\\s", "");
    }
    return str;
  }

  /**
   * 获取n年前的年份
   *
   * @param n
   * @return
   */
  public static String getCurrentYear(int n) {
    Calendar cal = Calendar.getInstance();
    // Current year minus n as text, so n = 0 gives this year and a negative n gives a later year.
    int year = cal.get(Calendar.YEAR);
    return (year - n) + "";
  }

  /**
   * 时间戳转换成字符串
   *
   * @param now
   * @param paten
   *          日期样式
   * @return
   */
  public static String parseDate(long now, String paten) {
    // now is in milliseconds. The pattern is applied with the default locale and time zone, and an
    // invalid pattern makes SimpleDateFormat throw IllegalArgumentException.
    Date date = new Date(now);
    SimpleDateFormat sdf = new SimpleDateFormat(paten);
    return sdf.format(date);
  }

  /**
   * @param str 	某些不需要展示null的字段处理
   * @return
   */
  public static String getString(String str) {
    // Whitespace-only strings are not empty to TextUtils and pass through unchanged.
    if (TextUtils.isEmpty(str)) {
      return "";
    } else {
      return str;
    }
  }

  /**
   * 根据服务器上传的时间，获取当前刷新时间
   *
   * @param refresh
   * @return
   */
  public static String getRefreshDate(String refresh) {
    // refresh is Unix seconds as text, and a null or unparsable value leaves "now". The thresholds
    // are inclusive and division truncates: dtime = 7200 falls under day and gives 7200 / 3600 =
    // "2小时前", while dtime = 3600 still gives "60分钟前". A future timestamp gives a negative dtime,
    // which lands in the first branch.
    String mRefreshTime = "now";
    try {
      long now = new Date().getTime() / 1000;
      long refreshTime = Long.parseLong(refresh);
      long dtime = now - refreshTime;
      if (dtime <= min) {
        mRefreshTime = "刚刚";
      } else if (dtime <= hour) {
        mRefreshTime = dtime / min + "分钟前";
      } else if (dtime <= day) {
        mRefreshTime = dtime / hour + "小时前";
      } else if (dtime <= week) {
        mRefreshTime = dtime / day + "天前";
      } else if (dtime <= month) {
        mRefreshTime = dtime / week + "周前";
      } else if (dtime <= year) {
        mRefreshTime = dtime / month + "个月前";
      } else if (dtime > 0) {
        mRefreshTime = dtime / year + "年前";
      }
    } catch (NumberFormatException e) {
    }
    return mRefreshTime;
  }

  /**
   * True once at least deltTime seconds have passed since refresh, and false for an unparsable
   * refresh. deltTime is unboxed for the comparison, so a null Long throws NullPointerException.
   */
  public static boolean isLonger(String refresh, Long deltTime) {
    try {
      long now = new Date().getTime() / 1000;
      long refreshTime = Long.parseLong(refresh);
      long dtime = now - refreshTime;
      if (dtime >= deltTime) {
        return true;
      }
    } catch (NumberFormatException e) {
    }
    return false;
  }

  /**
   * 格式化钱数，每三位加一个 ， 最小格式为 0.00
   *
   * @return
   */
  public static String moneyFormat(String money) {
    // The amount passes through string2Float, so text that does not parse becomes 0 and formats as
    // "0.00", and the float keeps only about seven significant digits. The pattern groups
    // thousands and keeps at most two decimals.
    if (TextUtils.isEmpty(money)) {
      return "0.00";
    }
    NumberFormat nf = new DecimalFormat(",###.##");
    float temp = string2Float(money);
    String str = nf.format(temp);
    if (!str.contains(".")) {
      str = str + ".00";
    } else {
      // The substring runs from the dot to just before the last character, so one decimal digit
      // gives length 1. For example, "12.5" yields "." and becomes "12.50", while "12.34" yields
      // ".3" and stays as it is.
      String decimal = str.substring(str.lastIndexOf("."), str.length() - 1);
      if (!TextUtils.isEmpty(decimal) && decimal.length() == 1) {
        str = str + "0";
      }
    }
    return str;
  }

  /**
   * 格式转化int类型，超过一万以万为单位，小数舍去
   *
   * @return
   */
  public static String moneyFormatInt(String money) {
    if (TextUtils.isEmpty(money)) {
      return "";
    }
    // Apostrophes are stripped first. Unlike moneyFormat, Float.parseFloat throws
    // NumberFormatException on non-numeric text.
    String str = money.replaceAll("\'", "");
    float amount = Float.parseFloat(str);
    // Only amounts strictly above 10000 switch to the 万 unit, with the remainder cut off: 25999.9
    // becomes 25999, then 2 + "万". Exactly 10000 stays "10000". Casts truncate toward zero.
    if (amount > 10000) {
      int wholeAmount = (int) amount;
      int tenThousands = wholeAmount / 10000;
      return tenThousands + "万";
    } else {
      return ((int) amount) + "";
    }

  }

  /**
   * 格式化时间类型 去除-
   *
   * @return
   */
  public static String dateFormat(String time, int type) {
    // result takes the stripped string before the substrings, so input too short for the chosen
    // type ends up as the stripped digits once the exception is caught. A null time throws inside
    // the try and is returned as null. Types other than 1 and 2 return the stripped string.
    String result = time;
    try {
      String str = time.replaceAll("-", "").replaceAll(":", "");
      result = str;
      if (type == 1) {// 精确至月
        String year = str.substring(0, 4);
        String month = str.substring(4, 6);
        result = year + "." + month;
      } else if (type == 2) {// 精确至日
        String year = str.substring(0, 4);
        String month = str.substring(4, 6);
        String day = str.substring(6, 8);
        result = year + "." + month + "." + day;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * String转Float
   *
   * @param str
   * @return
   */
  public static float string2Float(String str) {
    // Same zero-on-failure contract as String2Int, for floats.
    float result = 0;
    if (TextUtils.isEmpty(str)) {
      return result;
    }
    try {
      result = Float.parseFloat(str);
    } catch (Exception e) {

    }

    return result;
  }

  /**
   * 验证手机号
   *
   * @param mobiles
   * @return
   */
  public static boolean isMobileNO(String mobiles) {
    boolean result = false;
    // matches() needs the whole string to fit, so this accepts exactly 11 digits starting with 1,
    // and surrounding spaces fail.
    String telRegex = "[1]\\d{10}";// "[1]"代表第1位为数字1，"\\d{10}"代表后面是可以是0～9的数字，有10位。
    if (TextUtils.isEmpty(mobiles)) {
      return result;
    }
    result = mobiles.matches(telRegex);
    return result;
  }

  // 验证邮箱格式
  public static boolean isEmail(String email) {
    boolean result = false;
    if (TextUtils.isEmpty(email)) {
      return result;
    }
    // The local part allows letters, digits, underscore, hyphen and dot. The domain is either
    // dotted labels or a bracketed three-number prefix, and it ends with 2 to 4 letters or 1 to 3
    // digits plus an optional closing bracket. The numbers in brackets are not range-checked.
    String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    Pattern p = Pattern.compile(str);
    Matcher m = p.matcher(email);
    result = m.matches();
    return result;
  }

  /*
   * 判断是否包含汉字
   */
  public static boolean isChineseChar(String str) {
    boolean found = false;
    // find() returns true on the first character in the range anywhere in the string. A null str
    // throws from matcher().
    Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
    Matcher m = p.matcher(str);
    if (m.find()) {
      found = true;
    }
    return found;
  }

  /**
   * 启动照相机
   *
   */
  public static Intent openCamera(Uri fileUri) {
    Intent intentPhoto = new Intent();
    // The action string is the value of MediaStore.ACTION_IMAGE_CAPTURE. With EXTRA_OUTPUT set,
    // the camera writes the full image to fileUri, and the caller must start the intent for a
    // result.
    intentPhoto.setAction("android.media.action.IMAGE_CAPTURE");
    intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    return intentPhoto;
  }

  /**
   * 打开图库
   */

  public static Intent openGallery() {
    Intent intentPick = new Intent();
    // ACTION_PICK over the external images collection returns the chosen image as a content Uri in
    // the result intent's data.
    intentPick.setAction(Intent.ACTION_PICK);
    intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    return intentPick;
  }

  /**
   * 判断GPS是否开启 return true 表示开启
   */
  public static boolean isGpsEnable(Context cx) {
    LocationManager locationManager = (LocationManager) cx.getSystemService(Context.LOCATION_SERVICE);
    // Only the GPS provider is checked. Network-based location being on does not make this true.
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }


  /**
   * Wifi是否开启
   *
   * @param cx
   * @return
   */
  public static boolean isWifiEnable(Context cx) {
    WifiManager wifiManager = (WifiManager) cx.getSystemService(Context.WIFI_SERVICE);
    // Reports whether the Wi-Fi radio is switched on, not whether it is connected.
    return wifiManager.isWifiEnabled();
  }

  /**
   * 判断网络是否可用
   */
  public static boolean isNetworkConnected(Context cx) {
    boolean flag = false;
    if (cx == null) {
      return flag;
    }
    ConnectivityManager mConnectivityManager = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when there is no default network, which leaves flag false.
    // isAvailable is used, not isConnected.
    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
    if (mNetworkInfo != null) {
      flag = mNetworkInfo.isAvailable();
    }
    return flag;
  }

  /**
   * Returns versionCode, and returns 0 if the lookup fails.
   */
  public static int getAppVersionCode(Context context) {
    int versioncode = 0;
    try {
      // ---get the package info---
      PackageManager pm = context.getPackageManager();
      // Flags 0 asks only for the basic package info, which already holds versionCode.
      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
      versioncode = pi.versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versioncode;
  }

  /**
   * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
   */
  public static int dip2px(Context context, float dipValue) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    // density is pixels per dp. Adding 0.5 before the truncating cast rounds non-negative results
    // to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
    float scale = displayMetrics.density;
    return (int) (dipValue * scale + 0.5f);
  }

  /**
   * Intent判断
   *
   * @param context
   * @param intent
   * @return
   */
  public static boolean isIntentAvailable(Context context, Intent intent) {
    final PackageManager packageManager = context.getPackageManager();
    // True when at least one activity can handle the intent, so startActivity will not fail for
    // lack of a target.
    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
    return list.size() > 0;
  }

  // 时间戳转为long
  public static long parseLong(String time) {
    // Null or unparsable input gives 0, which the date helpers below then treat as the epoch.
    long second = 0;
    try {
      second = Long.parseLong(time);
    } catch (NumberFormatException e) {
    }
    return second;
  }
  
  // 是否是过去
  public static boolean isPast(String time) {
    boolean result = false;
    if(TextUtils.isEmpty(time)) { return result; }
    
    Calendar today = Calendar.getInstance();
    today.setTime(new Date());
    
    // Non-numeric text parses to 0 here, so the epoch counts as past: isPast("abc") is true.
    long second = Utils.parseLong(time);
    long timestamp = second*1000;
    
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(timestamp));
    
    if (calendar.before(today)) {
      result = true;
    }
    return result;
  }

  // 是否是将来
  public static boolean isFuture(String time) {
    boolean result = false;
    if(TextUtils.isEmpty(time)) { return result; }
    
    Calendar today = Calendar.getInstance();
    // The comparison is to the millisecond against the moment of the call, and unparsable input,
    // read as the epoch, gives false.
    today.setTime(new Date());
    
    long second = Utils.parseLong(time);
    long timestamp = second*1000;
    
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(timestamp));
    
    if (calendar.after(today)) {
      result = true;
    }
    return result;
  }

  // 是否是今天
  public static boolean isToday(String time) {
    boolean result = false;
    if(TextUtils.isEmpty(time)) { return result; }
    // Compares calendar-day strings in the default time zone rather than a 24-hour distance, so a
    // time late yesterday is not today even if it is only minutes ago.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    
    Date today = new Date();
    String todayStr = format.format(today);
    
    long second = Utils.parseLong(time);
    long timestamp = second*1000;
    Date tempDate = new Date(timestamp);
    
    String tempStr = format.format(tempDate);
    
    result = TextUtils.equals(todayStr, tempStr);
    return result;
  }
  
  // 是否是明天
  public static boolean isTomorrow(String day) {
    boolean result = false;
    if(TextUtils.isEmpty(day)) { return result; }
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    
    // Exactly 86,400,000 ms are added to now and the result is formatted, so only the calendar
    // date is compared.
    long nextDay = new Date().getTime() + 24 * 60 * 60 * 1000;
    Date tomorrow = new Date(nextDay);
    final String tomorrowStr = format.format(tomorrow);
    
    long second = Utils.parseLong(day);
    long timestamp = second*1000;
    String tempStr = format.format(new Date(timestamp));
    
    result = TextUtils.equals(tomorrowStr, tempStr);
    return result;
  }
  
  // 是否是昨天
  public static boolean isYesterday(String day) {
    boolean result = false;
    if(TextUtils.isEmpty(day)) { return result; }
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    
    // Exactly 86,400,000 ms are subtracted and the result is formatted, so only the calendar date
    // is compared.
    long yester = new Date().getTime() - 24 * 60 * 60 * 1000;
    Date yesterday = new Date(yester);
    final String yesStr = format.format(yesterday);
    
    long second = Utils.parseLong(day);
    long timestamp = second*1000;
    String tempStr = format.format(new Date(timestamp));
    
    result = TextUtils.equals(yesStr, tempStr);
    return result;
  }
  
  // 是否是这一年
  public static boolean isThisYear(String time) {
    boolean result = false;
    if(TextUtils.isEmpty(time)) { return result; }

    // Only the four-digit year is compared, in the default time zone.
    SimpleDateFormat format = new SimpleDateFormat("yyyy");
    
    Date today = new Date();
    String todayStr = format.format(today);
    
    long second = Utils.parseLong(time);
    long timestamp = second*1000;
    
    Date tempDate = new Date(timestamp);
    String tempStr = format.format(tempDate);
    
    result = TextUtils.equals(todayStr, tempStr);
    return result;
  }

  /**
   * 格式化文件大小
   *
   * @param s
   *          文件大小，单位为byte
   * @return
   */
  public static String FormetFileSize(long s) {
    // "#.00" always prints two decimals and no leading zero: 512 gives "512.00B", 1536 gives 1.5,
    // so "1.50K", and 0 gives ".00B". The bounds are 1024, 1024² and 1024³ bytes.
    DecimalFormat df = new DecimalFormat("#.00");
    String fileSizeString = "";
    if (s < 1024) {
      fileSizeString = df.format((double) s) + "B";
    } else if (s < 1048576) {
      fileSizeString = df.format((double) s / 1024) + "K";
    } else if (s < 1073741824) {
      fileSizeString = df.format((double) s / 1048576) + "M";
    } else {
      fileSizeString = df.format((double) s / 1073741824) + "G";
    }
    return fileSizeString;
  }
  
  /**
   * 秒转化为calendar
   *
   * @param seconds
   * @return
   */
  public static String parseCalendarToString(long seconds) {
    // seconds is multiplied by 1000 as a long and formatted as "yyyy-MM-dd" in the default time
    // zone.
    Date date = new Date(seconds * 1000);
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    return format.format(date);
  }

  /**
   * Same conversion as the one-argument form, but with the caller's pattern.
   */
  public static String parseCalendarToString(long seconds, String formatStr) {
    Date date = new Date(seconds * 1000);
    SimpleDateFormat format = new SimpleDateFormat(formatStr);
    return format.format(date);
  }
  
  public static String parseTime(String timeStamp) {
    if(TextUtils.isEmpty(timeStamp)) {
      return "";
    }
    // The 1000L makes the product a long, so for example 1700000000 * 1000 does not overflow int.
    // Through String2Int, values above Integer.MAX_VALUE parse to 0 and format as the epoch's
    // month and day.
    long millis = String2Int(timeStamp)*1000L;
    Date date = new Date(millis);
    SimpleDateFormat format = new SimpleDateFormat("MM-dd");
    return format.format(date);
  }

  /**
   * 判断字符串rootString是否以prefix开头
   *
   * @param rootString
   *          根串
   * @param prefix
   *          测试串
   * @return
   */
  public static boolean startsWith(String rootString, String prefix) {
    boolean startsWith = false;
    // Empty or null arguments always give false.
    if (!TextUtils.isEmpty(rootString) && !TextUtils.isEmpty(prefix) && rootString.length() >= prefix.length() && rootString.substring(0, prefix.length()).equals(prefix)) {
      startsWith = true;
    }
    return startsWith;
  }

  /**
   * 判断app是否安装
   *
   * @param context
   * @param packageName
   * @return true app存在 false app不存在
   */
  public static boolean checkAppAvailable(Context context, String packageName) {
    boolean isAvailable = false;
    if (packageName == null || "".equals(packageName)) {
      isAvailable = false;
    } else if ("APP_DO_NOT_NEED_CHECK".equals(packageName)) {
      isAvailable = true;
    } else {
      try {
        context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        isAvailable = true;
      } catch (PackageManager.NameNotFoundException e) {
        isAvailable = false;
      }
    }
    return isAvailable;
  }

  // 字符串转float
  public static float parseFloat(String str) {
    float result = 0f;
    try {
      // There is no emptiness check. Float.parseFloat(null) throws NullPointerException, which
      // this catch does not handle.
      result = Float.parseFloat(str);
    } catch (NumberFormatException e) {
    }
    return result;
  }

  // 字符串转int
  public static int parseInteger(String str) {
    int result = 0;
    try {
      // Integer.parseInt(null) throws NumberFormatException, so null, empty and bad input all give
      // 0.
      result = Integer.parseInt(str);
    } catch (NumberFormatException e) {
    }
    return result;
  }

  // 转义反斜杠、单引号和双引号
  public static String moveSingleQuotes(String str) {
    if (!TextUtils.isEmpty(str)) {
      // Backslashes are doubled first so the backslashes added next are not doubled again: it's
      // becomes it\'s, and a\b becomes a\\b.
      str = str.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\'", "\\\\\\'").replaceAll("\\\"", "\\\\\\\"");
    }
    return str;
  }

  /**
   * 空字符串判断
   *
   * @param phoneNumber
   * @return
   */
  public static boolean isEmpty(String phoneNumber) {
    // True for null, "" or whitespace only, such as "  \t".
    return TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(phoneNumber.replaceAll("\\s", ""));
  }

  public static Bitmap getBitmap(String path) {
    Bitmap bit = null;
    try {
      // path must be an absolute URL. On the main thread the network read throws, the exception is
      // caught and the method returns null. decodeStream also returns null for data it cannot
      // decode.
      URL url = new URL(path);
      InputStream in = url.openStream();
      bit = BitmapFactory.decodeStream(in);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bit;

  }

  /**
   * Re-encodes as JPEG at falling quality and decodes the bytes again. The pixel size is
   * unchanged, transparency is lost, and the input bitmap is not modified.
   */
  public static Bitmap compressImage(Bitmap image) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
    int options = 100;
    // The quality drops by 10 each pass until the JPEG is at most 32 KB, using integer KB, so up
    // to 32 KB plus 1023 bytes passes. It stops at quality 0 even if the JPEG is still larger.
    while (baos.toByteArray().length / 1024 > 32 && options > 0) {// 循环判断如果压缩后图片是否大于32kb,大于继续压缩
      baos.reset();// 重置baos即清空baos
      options -= 10;// 每次都减少10
      image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
    }
    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
    Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    return bitmap;
  }

  /**
   * 判断字符串是否数字
   *
   * @param string
   * @return
   */
  public static boolean isNumber(String string) {
    // The whole string must be one or more ASCII digits, so "", "-1" and "1.5" give false. A null
    // string throws.
    Pattern pattern = Pattern.compile("[0-9]+");
    Matcher matcher = pattern.matcher(string);
    return matcher.matches();
  }

  /**
   * 比较版本号，新版本更高返回1，更低返回-1，否则返回0
   *
   * @param oldVersion
   * @param newVersion
   * @return
   */
  public static int compareVersion(String oldVersion, String newVersion) {
    // Parts are compared numerically through String2Int, so "1.10" is newer than "1.9", and
    // non-numeric parts count as 0. Only the common number of parts is compared, so "1.2" and
    // "1.2.1" give 0. Null arguments throw.
    String[] arrayOld = oldVersion.split("\\.");
    String[] arrayNew = newVersion.split("\\.");
    int result = 0;
    int length = arrayOld.length > arrayNew.length ? arrayNew.length : arrayOld.length;
    for (int i = 0; i < length; i++) {
      if (String2Int(arrayNew[i]) > String2Int(arrayOld[i])) {
        result = 1;
        break;
      } else if (String2Int(arrayNew[i]) < String2Int(arrayOld[i])) {
        result = -1;
        break;
      } else {
        result = 0;
      }
      if (result == 0 && i == (length - 1)) {
        break;
      }
    }
    return result;
  }

  /**
   * 根据生日计算年龄
   *
   * @param birthday
   * @param dateFormat
   * @return
   */
  public static int parseAgeFromBrithday(String birthday, String dateFormat) {
    // Returns -1 for empty or unparsable input. Otherwise the age is the difference in years,
    // reduced by one while this year's birthday is still ahead: a birthday on day 20 of the
    // current month, checked on day 10, gives one less. A future birth date gives a negative age.
    if (TextUtils.isEmpty(birthday)) {
      return -1;
    }
    int age = 0;
    SimpleDateFormat format = new SimpleDateFormat(dateFormat);
    Date date;
    try {
      date = format.parse(birthday);
      Calendar birthCal = Calendar.getInstance();
      birthCal.setTime(date);
      Calendar nowCal = Calendar.getInstance();
      age = nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
      int nowMon = nowCal.get(Calendar.MONTH);
      int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
      int birthMon = birthCal.get(Calendar.MONTH);
      int birthDay = birthCal.get(Calendar.DAY_OF_MONTH);
      if (nowMon < birthMon) {
        age--;
      } else if (nowMon == birthMon && nowDay < birthDay) {
        age--;
      }
    } catch (ParseException e) {
      e.printStackTrace();
      return -1;
    }
    return age;
  }

}
