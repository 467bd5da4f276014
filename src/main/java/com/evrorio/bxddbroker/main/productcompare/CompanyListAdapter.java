/*
 * Feeds an ExpandableListView with companies bucketed by the first-character key from
 * AssortPinyinList, plus a leading hot-companies group. setData fills and sorts the HashList, then
 * picks the hot companies out of those buckets by name, so each group position p above 0 maps to
 * bucket p-1. getGroupIndex applies the same one-step offset for the side letter bar. Child rows
 * show the company name and a logo, taken from a local file when one exists and from bundled
 * assets otherwise.
 */
package com.evrorio.bxddbroker.main.productcompare;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.CompanyBean;
import com.evrorio.bxddbroker.utils.ImageLoaderHelper;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;
import com.evrorio.bxddbroker.utils.sort.AssortPinyinList;
import com.evrorio.bxddbroker.utils.sort.HashList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompanyListAdapter
        extends BaseExpandableListAdapter {

    private LayoutInflater mLayoutInflater;
    private AssortPinyinList mAssortPinyinList;
    private HashList<String, CompanyBean.Company> mHashList;
    private static final String HOT_COMPANY_LABEL = "★热门保险公司";
    private List<CompanyBean.Company> mHotCompanyList;
    /**
     * Returned by indexOfKey for a missing key and passed through by getGroupIndex.
     */
    public static final int KEY_NO_NOT_HAVE_VALUE = -1;

    public CompanyListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mAssortPinyinList = new AssortPinyinList();
        mHashList = mAssortPinyinList.getHashList();
        mHotCompanyList = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        // The extra group is the hot group at position 0, which exists even when the hot list is
        // empty. For example, 20 letter buckets give 21 groups.
        return mHashList.size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group positions shift by one, so group 1 shows the key of bucket 0.
        return groupPosition == 0 ? HOT_COMPANY_LABEL : mHashList.getKeyIndex(groupPosition - 1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder viewHolderGroup;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.company_list_item_group_layout, null);
            viewHolderGroup = new GroupHolder();
            viewHolderGroup.companyOrderTv = (TextView) convertView.findViewById(R.id.company_list_item_group_order_tv);
            convertView.setTag(viewHolderGroup);
        } else {
            viewHolderGroup = (GroupHolder) convertView.getTag();
        }

        String order = (String) getGroup(groupPosition);
        viewHolderGroup.companyOrderTv.setText(order);
        viewHolderGroup.companyOrderTv.setTextSize(Utils.isChineseChar(order) ? 15 : 15);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size;
        if (0 == groupPosition) {
            size = mHotCompanyList.size();
        } else {
            // The same offset applies to children: group 3 counts the companies in bucket 2.
            List<CompanyBean.Company> companyList = mHashList.getValueListIndex(groupPosition - 1);
            size = companyList.size();
        }
        return size;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupPosition == 0 ? mHotCompanyList.get(childPosition) : mHashList.getValueIndex(groupPosition - 1, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder viewHolderItem;

        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.company_list_item_child_layout, null);
            viewHolderItem = new ChildHolder();
            viewHolderItem.companyLogoIv = (ImageView) convertView.findViewById(R.id.company_list_logo_iv);
            viewHolderItem.companyNameTv = (TextView) convertView.findViewById(R.id.company_list_name_tv);
            viewHolderItem.line = convertView.findViewById(R.id.view_line);
            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ChildHolder) convertView.getTag();
        }
        CompanyBean.Company company = (CompanyBean.Company) getChild(groupPosition, childPosition);
        viewHolderItem.companyNameTv.setText(company.toString());
        // Rows are recycled, so the divider must be set in both branches; otherwise a reused last
        // row would hide the line on a middle row.
        if(isLastChild){
            viewHolderItem.line.setVisibility(View.GONE);
        }else{
            viewHolderItem.line.setVisibility(View.VISIBLE);
        }

        // Looks first for the icon file under data//companyIcons; when that file does not exist,
        // it uses the same icon name under companyIcons/ in the assets.
        String path = FileHelper.getFileName("data//companyIcons", company.icon);
        File file = new File(path);
        if (file.exists()) {
            ImageLoaderHelper.getInstance().displayFromSDCard(path, viewHolderItem.companyLogoIv);
        } else {
            path = "companyIcons/" + company.icon;
            ImageLoaderHelper.getInstance().dispalyFromAssets(path, viewHolderItem.companyLogoIv);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Null input leaves the previous data in place. An empty company list clears the letter
     * buckets and the hot list.
     */
    public void setData(CompanyBean companyBean) {
        if (null == companyBean) {
            return;
        }
        // The buckets are cleared before the list is checked, so empty input leaves no stale rows
        // behind.
        mHashList.clear();
        List<CompanyBean.Company> companyList = companyBean.companies;
        if (null == companyList || companyList.size() == 0) {
            mHotCompanyList.clear();
            notifyDataSetChanged();
            return;
        }
        for (CompanyBean.Company company : companyList) {
            mHashList.add(company);
        }
        // Sorting happens before the hot lookup, so the bucket indexes used below match the final
        // group order.
        mHashList.sort();

        mHotCompanyList.clear();
        List<String> hotCompanyNames = companyBean.hotlist;
        // Each hot name is found by its first-character key and then by an exact shortname match
        // inside that bucket. A name with no bucket or no match is skipped, and only its first
        // match is added.
        for (String hotName : hotCompanyNames) {
            String firstChar = AssortPinyinList.getFirstChar(hotName);
            int index = mHashList.indexOfKey(firstChar);
            if (KEY_NO_NOT_HAVE_VALUE != index) {
                List<CompanyBean.Company> bucketList = mHashList.getValueListIndex(index);
                for (CompanyBean.Company company : bucketList) {
                    if (TextUtils.equals(hotName, company.shortname)) {
                        mHotCompanyList.add(company);
                        break;
                    }
                }
            }
        }
        AssortPinyinList.save();
        notifyDataSetChanged();
    }

    public int getGroupIndex(String key) {
        int index = mHashList.indexOfKey(key);
        // Adds one to skip the hot group; for example, bucket index 2 becomes group 3.
        return KEY_NO_NOT_HAVE_VALUE != index ? index + 1 : KEY_NO_NOT_HAVE_VALUE;
    }

    private class GroupHolder {
        TextView companyOrderTv;
    }

    private class ChildHolder {
        ImageView companyLogoIv;
        TextView companyNameTv;
        View line;//分隔线

    }
}
