/*
 * Test screen that shows a pull-to-refresh expandable list and a text view whose last two
 * characters are drawn as a label image. onCreate sets the layout. onInitViews looks up the list
 * and the text view, and onInitListeners makes group taps on the list do nothing. onInitData
 * builds a SpannableString with an ImageSpan and hands it to the text view through setText. Both
 * later hooks use views fetched in onInitViews, so that hook has to run first.
 */
package com.evrorio.bxddbroker.test;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.appcommon.BaseActivity;
import com.evrorio.bxddbroker.main.consumer.ConsumerListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

public class ConsumerParseTestActivity extends BaseActivity {
    private PullToRefreshExpandableListView mRefreshListView;
    private ExpandableListView mExpandableListView;
    private ConsumerListAdapter mAdapter;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumer_parse);
    }

    @Override
    public void onInitViews() {
        mRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.test_expandable_lv);
        // The pull-to-refresh wrapper is not itself an ExpandableListView; getRefreshableView
        // returns the inner list that the group click listener is attached to.
        mExpandableListView = mRefreshListView.getRefreshableView();

        mTextView = (TextView) findViewById(R.id.test_image_span_tv);
    }

    @Override
    public void onInitListeners() {
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true marks the tap as handled, so the list does not expand or collapse
                // the tapped group.
                return true;
            }
        });
    }

    @Override
    public void onInitData() {
        String str = "\u56fe\u6587\u6df7\u6392\u56fe\u6587\u6df7\u6392\u56fe\u6587\u6df7\u6392\u56fe\u6587\u6df7\u6392\u56fe\u6587\u6df7\u6392\u56fe\u6587\u6df7\u6392\u56fe\u6587\u6df7\u6392\u56fe\u6587\u6df7\u6392\u56fe\u6587\u6df7\u6392\u56fe\u6587\u6df7\u6392\u56fe\u6587\u6df7\u6392\u5360\u4f4d";
        Drawable drawable = getResources().getDrawable(R.mipmap.plan_label_new);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        // replace the last two characters with the label image
        SpannableString spannable = new SpannableString(str);
        ImageSpan imgSpan = new ImageSpan(this, R.mipmap.plan_label_new, DynamicDrawableSpan.ALIGN_BASELINE);
        // The span runs from index length-2 up to but not including length, which covers the last
        // two characters; for a 10-character string that is indices 8 and 9. ALIGN_BASELINE sets
        // the image bottom on the text baseline. A string shorter than two characters would give a
        // negative start and setSpan would throw.
        spannable.setSpan(imgSpan, str.length() - 2, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        setText(spannable);
    }

    private String getText(){
        return mTextView.getText().toString();
    }
    private void setText(SpannableString spannalbe){
        mTextView.setText(spannalbe);
    }

    @Override
    public void onClick(View v) {

    }

}
