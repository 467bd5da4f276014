/*
 * A search bar with two states. At rest it shows a hint bar; in search mode it shows a text field,
 * a cancel control and a result ListView that callers fill through getListView. Tapping the hint
 * bar enters search mode, clearing the text and showing the keyboard; cancel or a tap on the
 * result area leaves it and hides the keyboard. Each non-empty text change is passed to the
 * OnSearchListener as a keyword, and entering and leaving are reported to it as well.
 */
package com.evrorio.bxddbroker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.utils.AndroidUtils;

/**
 * 联想搜索控件
 */
public class SearchLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Read from the search_hint_str attribute and null when that attribute is absent. It is used
     * as the text of both the hint bar and the field.
     */
    private String mHintStr;

    private RelativeLayout mHintLayout;
    private TextView mHintTv;

    private RelativeLayout mResultLayout;
    private ClearableEditText mEdittext;
    private TextView mCancelTv;

    private ListView mListView;

    private OnSearchListener mListener;

    public SearchLayout(Context context) {
        this(context, null);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SearchLayout);
        // Only attributes actually set in XML or style are visited, so an unset hint leaves
        // mHintStr untouched.
        int count = array.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = array.getIndex(i);
            switch (index) {
                case R.styleable.SearchLayout_search_hint_str:
                    mHintStr = array.getString(index);
                    break;
            }
        }
        array.recycle();

        // Inflating into this view must come before the lookups below. initListeners and initData
        // both use the views that initViews finds, which fixes their order.
        LayoutInflater.from(getContext()).inflate(R.layout.search_layout, this);

        initViews();
        initListeners();
        initData();

    }

    private void initViews() {
        mHintTv = (TextView) findViewById(R.id.search_layout_hint_tv);
        mEdittext = (ClearableEditText) findViewById(R.id.search_layout_edittext);
        mCancelTv = (TextView) findViewById(R.id.search_layout_cancel_tv);

        mHintLayout = (RelativeLayout) findViewById(R.id.search_layout_hint_layout);
        mResultLayout = (RelativeLayout) findViewById(R.id.search_layout_result_layout);
        mListView = (ListView) findViewById(R.id.search_layout_result_lv);
    }

    private void initListeners() {
        mHintLayout.setOnClickListener(this);
        mResultLayout.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

        mEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH
                            : {
                        // The search action is consumed and does nothing more; searching is driven
                        // only by text changes.
                        return true;
                    }
                }
                return false;
            }
        });



        mEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text does not trigger doSearch. This includes the clearing done by
                // setText("") on entering search mode.
                if (mListener != null && !TextUtils.isEmpty(s)) {
                    mListener.doSearch(s.toString());
                }
            }
        });

    }

    private void initData() {
        mHintTv.setText(mHintStr);
        mEdittext.setHint(mHintStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout_cancel_tv : {
                quiteSearchMode();
                break;
            }
            // A tap that reaches the result layout itself leaves search mode, just as cancel does.
            case R.id.search_layout_result_layout : {
                quiteSearchMode();
                break;
            }
            case R.id.search_layout_hint_layout : {
                enterSearchMode();
                break;
            }
        }
    }

    /**
     * 退出搜索状态
     */
    public void quiteSearchMode() {
        // If the hint bar is already visible, nothing happens: no keyboard call and no quitSearch
        // callback, so repeated calls are harmless.
        if (mHintLayout.getVisibility() != View.VISIBLE) {
            setViewVisibility(mHintLayout);
            setViewGone(mResultLayout);
            AndroidUtils.hideInputMethodManager(getContext(), mEdittext);
            if (mListener != null) mListener.quitSearch();
        }
    }

    private void enterSearchMode() {
        // A second call while already in search mode does nothing, so typed text is not wiped and
        // enterSearch fires once per entry.
        if (mHintLayout.getVisibility() != View.GONE) {
            mEdittext.setText("");
            setViewGone(mHintLayout);
            setViewVisibility(mResultLayout);
            AndroidUtils.showInputMethodManager(getContext(), mEdittext);
            if (mListener != null) mListener.enterSearch();
        }
    }

    private void setViewGone(View view) {
        // Accepts null, and only calls setVisibility when the state actually changes; the sibling
        // helper below works the same way for VISIBLE.
        if (view != null && view.getVisibility() != View.GONE) view.setVisibility(View.GONE);
    }

    private void setViewVisibility(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) view.setVisibility(View.VISIBLE);
    }

    /**
     * 返回listview对象
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * 自动回调搜索接口
     */
    public interface OnSearchListener {
        void quitSearch();

        void enterSearch();

        void doSearch(String keyword);
    }

    /**
     * 设置搜索接口
     */
    public void setOnSearchListener(OnSearchListener callback) {
        mListener = callback;
    }


}
