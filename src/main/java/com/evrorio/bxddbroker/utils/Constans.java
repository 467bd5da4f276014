/*
 * Holds the shared string keys and integer codes used across the app. These are the preference
 * keys read and written through CacheUtils, the key under which the login record is cached, intent
 * extra names and request codes for profile edits, and module names that CacheUtils.getPersonalKey
 * turns into per-user keys.
 */
package com.evrorio.bxddbroker.utils;

public class Constans {

    //当前经纪人的id
    public static final String CURRENT_UID =  "current_uid";

    //当前经纪人的sKey
    public static final String CURRENT_SKEY =  "current_skey";

    //当前经纪人的会话id
    public static final String CURRENT_AID =  "current_aid";

    //当前经纪人的身份证
    public static final String CURRENT_IDCARD = "current_idcard";

    //当前经纪人的公司
    public static final String CURRENT_COMPANY =  "current_company";

    //当前经纪人的会话别名
    public static final String CURRENT_ALIAS =  "current_alias";

    /**
     * Unlike the other CURRENT_ keys, this one is not among those CacheUtils.update restores, so
     * it is lost whenever update clears the cache.
     */
    public static final String CURRENT_MOBILE = "current_mobile";
    
    //保存当前登录用户的身份信息 LoginBean中
    public static final String LOGIN_INFO = "login_info";

    //缓存城市天气
    public static final String CURRENT_WEATHER = "current_weather";

    //当前经纪人登录的版本
    public static final String CURRENT_VERSION = "current_version";

    //当前经纪人的所在城市
    public static final String CURRENT_CITY = "current_city";
    
    //是否显示过新手引导页
    public static final String GUIDE_PAGE_SHOWED = "guidePageShowed";

    //接收修改请求的code值
    public static final String INTENT_MODIFY = "intent_modify";
    //接收返回结果的key值
    public static final String INTENT_MODIFY_RESPONSE = "modify_response";
    //接收前一个intent的参数
    public static final String INTENT_PARAMS = "intent_params";
    //姓名
    public static final int INTENT_MODIFY_USER_NAME = 150;

    //电话
    public static final int INTENT_MODIFY_USER_PHONE = 151;

    //公司所在地
    public static final int INTENT_MODIFY_COMPANCY_LOCATION = 154;

    //QQ
    public static final int INTENT_MODIFY_QQ = 155;

    //微信
    public static final int INTENT_MODIFY_WX = 156;

    //我的职位
    public static final int INTENT_MODIFY_MY_POSITION = 157;

    // 个人信息 根据模块区分 key
    public static final String OPEN = "open";
    public static final String MESSAGE = "message";
    public static final String TO_DO = "todo";
    public static final String PLAN_BOOK = "planbook";
    public static final String ASSETS = "assets";
    public static final String HEAD_IMG = "head_img";
    public static final String CONSUMER = "consumer";

    public static final String CONSUMER_SERVER = "consumerServer";
    public static final String ASSETS_SERVER = "assetsServer";
    public static final String HEAD_IMG_SERVER = "head_imgServer";
    public static final String TO_DO_SERVER = "todoServer";
    public static final String PLAN_BOOK_SERVER = "planbookServer";
    public static final String OPEN_SERVER = "openServer";
    public static final String MESSAGE_SERVER = "messageServer";

    /**
     * None of the keys from here down is among the values CacheUtils.update restores after
     * clearing.
     */
    public static final String MY_COMPANY_ICON = "myCompancy";
    public static final String PRODUCT_LIST_HISTORY = "productListHistory";
    public static final String COMPANY_PRODUCT = "company_product";
    public static final String CONSUMER_INFO = "consumer_info";
    public static final String CONSUMER_INSURANCE = "member_insurance";
    public static final String TEAM_MEMBER = "teamMember";
    public static final String PRODUCT_LIST = "productList";
    public static final String PRODUCT_LIST_GROUP = "groupProductList";
    public static final String PRODUCT_INFO = "productInfo";
    public static final String MEMBER_CONSUMER = "member_consumer";

    public static final String UPDATE_DIALOG_LASTED_SHOWED_TIME = "updateDialogLastShowedTime";
    public static final String UPDATE_DIALOG_SHOWED_TIMES = "updateDialogShowedTimes";

    public static final String H_VERSION = "h_version";
}
