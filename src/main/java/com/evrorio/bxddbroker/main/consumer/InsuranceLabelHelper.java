/*
 * Maps the policy status filter labels shown in the UI to the status code strings used in policy
 * data, and supplies fixed lists of status and type labels. A single lazily created instance first
 * builds mStatusMap, from status name to code, and then mStatusLabelValues, from label to a list
 * of codes, because the label lookup reads mStatusMap. isContainsValues tells whether a policy's
 * status code falls under a chosen label.
 */
package com.evrorio.bxddbroker.main.consumer;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsuranceLabelHelper {

    public static final String LABEL_ALL = "全部";
    public static final String LABEL_BAO_ZHANG_ZHONG = "保障中";
    public static final String LABEL_DAI_XU_BAO = "待续保";
    public static final String LABEL_DAI_SHENG_XIAO = "待生效";
    public static final String LABEL_YI_SHI_XIAO = "已失效";
    public static final String LABEL_TOU_BAO_SHI_BAI = "投保失败";

    /**
     * Status names serve as keys of mStatusMap; several are the same strings as labels, so
     * STATUS_TOU_BAO_ZHONG and LABEL_DAI_SHENG_XIAO name the same key.
     */
    public static final String STATUS_ALL = LABEL_ALL;
    public static final String STATUS_BAO_ZHANG_ZHONG = LABEL_BAO_ZHANG_ZHONG;
    public static final String STATUS_CHU_DAN_WEI_SHENG_XIAO = "出单未生效";
    public static final String STATUS_DAI_FU_KUAN = "待付款";
    public static final String STATUS_DAI_TI_SHEN = "待提审";
    public static final String STATUS_DAI_XU_FEI = "待续费";
    public static final String STATUS_SHEN_QING = "申请";
    public static final String STATUS_TOU_BAO_SHI_BAI = LABEL_TOU_BAO_SHI_BAI;
    public static final String STATUS_TOU_BAO_ZHONG = LABEL_DAI_SHENG_XIAO;
    public static final String STATUS_WEI_WAN_CHENG_ZHU_CE = "未完成注册用户提交";
    public static final String STATUS_XU_XU_BAO = "需续保";
    public static final String STATUS_YI_GUO_QI = "已过期";
    public static final String STATUS_YI_ZHI_FU = "已支付";
    public static final String STATUS_YI_ZUO_FEI = "已作废";

    /**
     * This order is the order getStatusLabelNames hands to callers.
     */
    private String[] mStatusLabelNames = new String[]{LABEL_BAO_ZHANG_ZHONG,
            LABEL_DAI_XU_BAO, LABEL_DAI_SHENG_XIAO, LABEL_ALL, LABEL_YI_SHI_XIAO,
            LABEL_TOU_BAO_SHI_BAI};

    private static InsuranceLabelHelper mLabelHelper;

    private Map<String, List<String>> mStatusLabelValues;
    private Map<String,String> mStatusMap;

    /**
     * Double-checked lazy creation under the class lock, so callers share one instance.
     */
    public static InsuranceLabelHelper getHelper(){
        if(mLabelHelper==null){
            synchronized (InsuranceLabelHelper.class){
                if(mLabelHelper==null){
                    mLabelHelper=new InsuranceLabelHelper();
                }
            }
        }
        return mLabelHelper;
    }

    private String[] mTypeLabelNames=new String[]{"全部","养老","教育","寿险","车险","重疾","意外","理财","医疗","家财","其他"};

    private InsuranceLabelHelper(){
        // Has to run before initLabelValues, whose lookups read mStatusMap; in the other order
        // they would hit a null map.
        initStatusMap();
        initLabelValues();
    }

    public String[] getStatusLabelNames(){
        // Returns the same array each time, so a change made by one caller is seen by every other
        // caller.
        return mStatusLabelNames;
    }

    public String[] getTypeLabelNames(){
        return mTypeLabelNames;
    }

    private void initLabelValues() {
        mStatusLabelValues=new HashMap<String, List<String>>();
        for(int i=0;i<mStatusLabelNames.length;i++){
            String labelName = mStatusLabelNames[i];
            mStatusLabelValues.put(labelName, getLabelValuesByName(labelName));
        }
    }

    /**
     * Example: LABEL_DAI_XU_BAO yields the codes of STATUS_DAI_XU_FEI and STATUS_XU_XU_BAO, that
     * is 7 and 8. LABEL_ALL yields x, and an unknown label yields an empty list. A new list is
     * built on every call.
     */
    public List<String> getLabelValuesByName(String labelName) {
        List<String> list=new ArrayList<String>();
        if(TextUtils.equals(labelName, LABEL_BAO_ZHANG_ZHONG)){
            list.add(mStatusMap.get(STATUS_BAO_ZHANG_ZHONG));
        }else if(TextUtils.equals(labelName, LABEL_DAI_XU_BAO)){
            list.add(mStatusMap.get(STATUS_DAI_XU_FEI));
            list.add(mStatusMap.get(STATUS_XU_XU_BAO));
        }else if(TextUtils.equals(labelName, LABEL_DAI_SHENG_XIAO)){
            list.add(mStatusMap.get(STATUS_TOU_BAO_ZHONG));
        }else if(TextUtils.equals(labelName, LABEL_YI_SHI_XIAO)){
            list.add(mStatusMap.get(STATUS_YI_GUO_QI));
        }else if(TextUtils.equals(labelName, LABEL_TOU_BAO_SHI_BAI)){
            list.add(mStatusMap.get(STATUS_TOU_BAO_SHI_BAI));
        }else if(TextUtils.equals(labelName, LABEL_ALL)){
            list.add(mStatusMap.get(STATUS_ALL));
        }
        return list;
    }

    /**
     * Compares against a list rebuilt by getLabelValuesByName rather than against
     * mStatusLabelValues. A status of 8 under the renewal label returns true, any status under an
     * unknown label returns false, and under LABEL_ALL only the value x matches.
     */
    public boolean isContainsValues(String labelName,String statusValue){
        List<String> categeories = getLabelValuesByName(labelName);
        for(String category:categeories){
            if(TextUtils.equals(category, statusValue)){
                return true;
            }
        }
        return false;
    }
    private void initStatusMap() {
        mStatusMap=new HashMap<String,String>();
        mStatusMap.put(STATUS_TOU_BAO_SHI_BAI,"-2");
        mStatusMap.put(STATUS_WEI_WAN_CHENG_ZHU_CE,"-1");
        mStatusMap.put(STATUS_SHEN_QING,"0");
        mStatusMap.put(STATUS_DAI_FU_KUAN,"1");
        mStatusMap.put(STATUS_YI_ZHI_FU,"2");
        mStatusMap.put(STATUS_TOU_BAO_ZHONG,"3");
        mStatusMap.put(STATUS_BAO_ZHANG_ZHONG,"4");
        mStatusMap.put(STATUS_YI_GUO_QI,"5");
        mStatusMap.put(STATUS_YI_ZUO_FEI,"6");
        mStatusMap.put(STATUS_DAI_XU_FEI,"7");
        mStatusMap.put(STATUS_XU_XU_BAO,"8");
        mStatusMap.put(STATUS_DAI_TI_SHEN,"9");
        mStatusMap.put(STATUS_CHU_DAN_WEI_SHENG_XIAO,"10");
        // The all label maps to x instead of a numeric status code.
        mStatusMap.put(STATUS_ALL,"x");
    }
}
