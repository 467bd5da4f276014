/*
 * Wraps a PopupWindow that holds a list of strings and works as a drop-down. setData fills the
 * ArrayAdapter and sets the window height, show places the window against a given view at half
 * that view's width, and a row tap dismisses the window before passing the row's text to the
 * listener set with setOnItemClickListener. setData should come before show so that the height is
 * already set.
 */
package com.evrorio.bxddbroker.main.productcompare;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.utils.Utils;

import java.util.List;

public class DropDownListWindow {
    private Activity mActivity;
    private PopupWindow mWindow;
    /**
     * This height is in dp and is converted to pixels with dip2px in setData.
     */
    public static final int MAX_HEIGHT=150;
    private View mView;
    private ListView mListView;
    private ArrayAdapter mAdapter;
    private List<String> mDataList;
    public DropDownListWindow(Activity activity){
        mActivity=activity;
        mView=LayoutInflater.from(mActivity).inflate(R.layout.drop_down_list_window,null);
        mWindow=new PopupWindow(mView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setContentView(mView);
        // Being focusable lets the popup take focus while it is shown.
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(false);
        mWindow.setBackgroundDrawable(new ColorDrawable());
        mListView = (ListView) mView.findViewById(R.id.drow_down_listview);
        mAdapter = new ArrayAdapter(mActivity, R.layout.drop_down_text_layout, R.id.drop_down_text);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window is dismissed before the listener runs, and with no listener set the
                // tap only closes it.
                dismiss();
                if(null!=mLisntener){
                    mLisntener.onItemClick((String) mAdapter.getItem(position));
                }
            }
        });
    }

    /**
     * 设置数据
     */
    public void  setData(List<String> data){
        mDataList=data;
        mAdapter.clear();
        mAdapter.addAll(mDataList);
        mAdapter.notifyDataSetChanged();
        int height=ViewGroup.LayoutParams.WRAP_CONTENT;
        // Six or more items give a fixed 150dp height that scrolls; five or fewer let the window
        // wrap its content.
        if(mDataList.size()>5){
            height= Utils.dip2px(mActivity,MAX_HEIGHT);
        }
        mWindow.setHeight(height);
    }

    /**
     * 显示下拉列表
     */
    public void show(View view){
        if(null!=mWindow){
            int width=view.getMeasuredWidth();
            // The window is half the view's measured width, for example 300px for a 600px view.
            // The view's width and height are passed as the x and y offsets with Gravity.BOTTOM.
            mWindow.setWidth(width>>1);
            mWindow.showAtLocation(view, Gravity.BOTTOM, width, view.getHeight());
        }
    }
    /**
     * 隐藏下拉列表
     */
    public void dismiss(){
        // Skips the dismiss when the window is not showing or the activity is finishing.
        if(null!=mWindow&&mWindow.isShowing()&& !mActivity.isFinishing()){
            mWindow.dismiss();
        }
    }
    /******************************点击事件监听*******************************/
    private OnItemClickListener mLisntener;
    public interface OnItemClickListener{
        void onItemClick(String item);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        mLisntener=listener;
    }
}
