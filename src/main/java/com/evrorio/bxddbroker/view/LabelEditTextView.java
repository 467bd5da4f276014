/*
 * A form row with a label, an edit field, an optional round icon, an optional arrow and a divider,
 * inflated from one layout and set up from XML attributes. The constructor calls parseAttrs,
 * checkAttrs and applayAttrs in that order. Parsing stores only the attributes that are present.
 * Checking replaces the -1 sentinels and null strings with defaults. Applying pushes the values
 * into the child views. Public setters later change editability, the colon, label, text and arrow.
 * While not editable, the layout takes every touch, so the edit field gets none.
 */
package com.evrorio.bxddbroker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.utils.AndroidUtils;

public class LabelEditTextView extends LinearLayout implements View.OnClickListener {
    /**
     * Codes for the inputtype attribute; only EMAIL and NUMBER change the field's input type, and
     * NORMAL or any other value keeps the type from the layout.
     */
    public static final int INPUT_TYPE_EMAIL = 0;
    public static final int INPUT_TYPE_NUMBER = 1;
    public static final int INPUT_TYPE_NORMAL = 2;
    public static final int DEFAULT_LABEL_SIZE = 15;
    public static final int DEFAULT_LABEL_COLOR = Color.parseColor("#666666");
    public static final int DEFAULT_TEXT_SIZE = 15;
    public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#999999");
    /**
     * Sentinel meaning "not given in XML", which checkAttrs swaps for a default; an explicit
     * colour of 0xFFFFFFFF also equals -1 as an int and is replaced the same way.
     */
    public static final int DEFAULT_VALUE = -1;
    private TextView mLabelTv;
    private EditText mTextEt;
    private CircleImageView mIconIv;
    private ImageView mArrowIv;
    private View mDiver;
    private OnArrowClickedListener mListener;

    // attrs
    private boolean mEditable;
    private int mInputType = INPUT_TYPE_NORMAL;
    private String mHintStr;
    private String mTextStr;
    private float mTextSize = DEFAULT_VALUE;
    private int mTextColor = DEFAULT_VALUE;
    private String mLabelStr;
    private float mLabelSize = DEFAULT_VALUE;
    private int mLabelColor = DEFAULT_VALUE;
    private boolean mShowArrow;
    private boolean mShowIcon;
    /**
     * The divider and the colon are shown unless an attribute turns them off; the arrow and icon
     * stay as the layout defines them unless an attribute turns them on.
     */
    private boolean mShowDiver = true;
    private boolean mShowColon = true;

    public LabelEditTextView(Context context) {
        this(context, null);
    }

    public LabelEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The fallback values passed to the attribute getters matter only for attributes that are
        // present; absent ones are never visited, so each field keeps its initializer, and
        // editable stays false.
        mEditable = false;
        // Inflating with this view as the root attaches the layout's views as children, so the
        // findViewById calls below resolve against them.
        LayoutInflater.from(getContext()).inflate(R.layout.label_edittext_layout, this);
        mLabelTv = (TextView) findViewById(R.id.label_edittext_label_tv);
        mTextEt = (EditText) findViewById(R.id.label_edittext_text_et);
        mIconIv = (CircleImageView) findViewById(R.id.label_edittext_icon_civ);
        mArrowIv = (ImageView) findViewById(R.id.label_edittext_arrow_iv);
        mArrowIv.setOnClickListener(this);
        mDiver = findViewById(R.id.label_edittext_diver);
        // The order matters: checkAttrs fills defaults for what parseAttrs left unset, and
        // applayAttrs assumes no sizes are -1 and no strings are null.
        parseAttrs(context, attrs, defStyleAttr);
        checkAttrs();
        applayAttrs();
    }

    private void parseAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelEditTextView, defStyleAttr, 0);
        int count = a.getIndexCount();
        // Walking getIndexCount visits only the attributes actually set on this view or its style.
        for (int i = 0; i < count; i++) {
            int index = a.getIndex(i);
            switch (index) {
                case R.styleable.LabelEditTextView_editable:
                    mEditable = a.getBoolean(index, true);
                    break;
                case R.styleable.LabelEditTextView_hintStr:
                    mHintStr = a.getString(index);
                    break;
                case R.styleable.LabelEditTextView_inputtype:
                    mInputType = a.getInteger(index, 0);
                    break;
                case R.styleable.LabelEditTextView_labelStr:
                    mLabelStr = a.getString(index);
                    break;
                case R.styleable.LabelEditTextView_labelColor:
                    mLabelColor = a.getColor(index, DEFAULT_LABEL_COLOR);
                    break;
                case R.styleable.LabelEditTextView_labelSize:
                    // getDimension already returns pixels, so the value is applied with
                    // COMPLEX_UNIT_PX; the fallback of 15 would be taken as raw pixels.
                    mLabelSize = a.getDimension(index, DEFAULT_LABEL_SIZE);
                    break;
                case R.styleable.LabelEditTextView_showArrow:
                    mShowArrow = a.getBoolean(index, false);
                    break;
                case R.styleable.LabelEditTextView_showColon:
                    mShowColon = a.getBoolean(index, true);
                    break;
                case R.styleable.LabelEditTextView_showDiver:
                    mShowDiver = a.getBoolean(index, true);
                    break;
                case R.styleable.LabelEditTextView_showIcon:
                    mShowIcon = a.getBoolean(index, true);
                    break;
                case R.styleable.LabelEditTextView_textStr:
                    mTextStr = a.getString(index);
                    break;
                case R.styleable.LabelEditTextView_textColor:
                    mTextColor = a.getColor(index, DEFAULT_TEXT_COLOR);
                    break;
                case R.styleable.LabelEditTextView_textSize:
                    mTextSize = a.getDimension(index, DEFAULT_TEXT_SIZE);
                    break;
                default:
                    break;
            }
        }
        // The TypedArray is recycled only after every value has been copied out of it.
        a.recycle();
    }

    private void checkAttrs() {
        if (mLabelStr == null) {
            mLabelStr = "";
        }
        if (DEFAULT_VALUE == mLabelSize) {
            // The default is given in sp and converted with the display metrics: 15 sp at a scaled
            // density of 2.0 becomes 30 px.
            mLabelSize = sp2px(DEFAULT_LABEL_SIZE);
        }
        if (DEFAULT_VALUE == mLabelColor) {
            mLabelColor = getResources().getColor(R.color.text_color);
        }
        if (mTextStr == null) {
            mTextStr = "";
        }
        if (DEFAULT_VALUE == mTextSize) {
            mTextSize = sp2px(DEFAULT_TEXT_SIZE);
        }
        if (DEFAULT_VALUE == mTextColor) {
            mTextColor = getResources().getColor(R.color.text_color_default);
        }
    }

    private float sp2px(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private void applayAttrs() {
        // Sizes here are already in pixels, so COMPLEX_UNIT_PX keeps them from being scaled a
        // second time.
        mLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelSize);
        mLabelTv.setTextColor(mLabelColor);

        mTextEt.setHint(mHintStr);
        mTextEt.setText(mTextStr);
        mTextEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTextEt.setTextColor(mTextColor);
        mTextEt.clearFocus();
        // During construction this either requests focus and shows the soft keyboard or clears
        // focus and hides it, depending on the editable attribute.
        setEditable(mEditable);
        // Sets the label text with or without the colon and sets the field's gravity to match.
        setShowcolon(mShowColon);

        switch (mInputType) {
            case INPUT_TYPE_EMAIL:
                mTextEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case INPUT_TYPE_NUMBER:
                mTextEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case INPUT_TYPE_NORMAL:
                break;
            default:
                break;
        }
        // The arrow and icon are only made visible here and never hidden, and the divider is only
        // hidden, so the layout's own visibility is the other state for each.
        if (mShowArrow) {
            setViewVisibility(mArrowIv);
        }
        if (mShowIcon) {
            setViewVisibility(mIconIv);
        }
        if (!mShowDiver) {
            setViewGone(mDiver);
        }
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        // Disabling the field together with onInterceptTouchEvent keeps it read-only while
        // mEditable is false.
        mTextEt.setEnabled(editable);
        if (mEditable) {
            mTextEt.requestFocus();
            mTextEt.setFocusableInTouchMode(true);
            AndroidUtils.showInputMethodManager(getContext(), mTextEt);
        } else {
            mTextEt.clearFocus();
            AndroidUtils.hideInputMethodManager(getContext(), mTextEt);
        }
        invalidate();
    }

    public void setShowcolon(boolean show) {
        mShowColon = show;
        String label;
        if (mShowColon) {
            // A full-width colon is appended; with the colon the field's text sits left, without
            // it the text is right-aligned.
            label = mLabelStr + "：";
            mTextEt.setGravity(Gravity.LEFT);
        } else {
            label = mLabelStr;
            mTextEt.setGravity(Gravity.RIGHT);
        }
        mLabelTv.setText(label);
    }

    public String getText() {
        // Returns an empty string instead of null, so callers can use the result directly.
        return mTextEt.getText() == null ? "" : mTextEt.getText().toString();
    }

    public void setText(String text) {
        String s = text == null ? "" : text;
        mTextEt.setText(s);
    }

    @Override
    public void setClickable(boolean clickable) {
        // Marking the row clickable also shows the arrow, and marking it not clickable hides it.
        super.setClickable(clickable);
        showArrow(clickable);
    }

    public void showArrow(boolean show) {
        if (show) {
            setViewVisibility(mArrowIv);
        } else {
            setViewGone(mArrowIv);
        }
    }

    private void setViewGone(View view) {
        // The check skips setVisibility when the view is already in the target state.
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    private void setViewVisibility(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setOnArrowClickedListener(OnArrowClickedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the arrow is registered with this listener, so only its clicks reach the callback.
        switch (v.getId()) {
            case R.id.label_edittext_arrow_iv:
                if (mListener != null) {
                    mListener.onArrowClicked(v);
                }
                break;
            default:
                break;
        }
    }

    public void setIconResource(int resId) {
        // The image is set only while the icon is visible; a call made while it is hidden has no
        // effect and is not remembered.
        if (mIconIv.getVisibility() == VISIBLE) {
            mIconIv.setImageResource(resId);
        }
    }

    public String getLabel() {
        return mLabelStr;
    }

    public void setLabel(String label) {
        // Unlike setShowcolon, this keeps the field's gravity and only rebuilds the label from the
        // current colon setting.
        mLabelStr = label;
        if (mLabelStr == null) {
            mLabelStr = "";
        }
        String s = mShowColon ? mLabelStr + "：" : mLabelStr;
        mLabelTv.setText(s);
    }

    public EditText getEdittext() {
        return mTextEt;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while not editable claims every touch for this layout, so no child
        // receives it; while editable, events pass through to the children.
        return !mEditable;
    }

    public interface OnArrowClickedListener {
        void onArrowClicked(View view);
    }
}
