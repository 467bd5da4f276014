/*
 * Shows one list row for each condition of an insurance product (sex, age, terms, amounts, count,
 * receiving age) and records the user's choice for each. setData loads a product and marks each
 * condition it offers. compare adds blank placeholder rows for conditions that only another
 * product offers. getView then builds a row for each listed type in ascending type order. Each row
 * kind is inflated once, kept in caches keyed by label, and rebound on every getView. Choices go
 * into per-condition string fields and back into the bean's val, changes are reported through
 * OnSelectChangedListener, and the sex choice is shared across instances through a static field.
 */
package com.evrorio.bxddbroker.main.productcompare;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.bean.ProductInfoBean;
import com.evrorio.bxddbroker.utils.AndroidUtils;
import com.evrorio.bxddbroker.view.ProductCompareLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductCompareConditionAdapter extends BaseAdapter {

    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Refreshed by notifyDataSetChanged after every data change; the override calls it without a
     * null check, so it must be set.
     */
    private ProductCompareLayout mView;
    /**
     * Maps row position to condition type. It is kept sorted ascending and rebuilt from mTypeMap's
     * keys by setData and compare.
     */
    private List<Integer> mTypeList;
    private ProductInfoBean.ProductInfo mProductInfo;
    /**
     * Maps condition type to true if this product has it, or false for a blank placeholder added
     * by compare. getView unboxes the value, so every type in mTypeList needs an entry here.
     */
    private Map<Integer, Boolean> mTypeMap;
    /**
     * Six caches, one per row kind (CACHE_*). Inner keys are the row label, the type number as a
     * string for blank rows, or Integer 0 for the sex row, so each row reuses one View across
     * binds.
     */
    private Map<String, Map<Object, View>> mCacheViewMap;
    // Shared by all adapter instances so that the selected sex stays in sync (see isSexChanged)
    private static String mSexStr;
    /**
     * Current choice per condition, set when its row is bound and again on each change. Each stays
     * null until its row has been bound. For key/value drop-downs it holds the key; otherwise it
     * holds the shown or typed value.
     */
    private String mAgeStr,mKeepListStr,mPayListStr,mCoverageStr,mPremiumStr;
    private String mNumberListStr,mGetList;
    /**
     * Notified after a choice changes; may be null.
     */
    private OnSelectChangedListener mListener;

    /**
     * These values are also the view types and the row sort order, so getViewTypeCount must stay
     * above the largest one.
     */
    private static final int TYPE_SEX = 0;
    private static final int TYPE_AGE = 1;
    private static final int TYPE_KEEP_LIST = 2;
    private static final int TYPE_PAY_LIST = 3;
    private static final int TYPE_COVERAGE_FLAG = 4;
    private static final int TYPE_PREMIUM_FLAG = 5;
    private static final int TYPE_NUMBER_LIST = 6;
    private static final int TYPE_GET_LIST = 7;

    /**
     * Keys of the outer map in mCacheViewMap, one per kind of row layout.
     */
    private static final String CACHE_MAP = "cacheMap";
    private static final String CACHE_LIST = "cacheList";
    private static final String CACHE_TEXT = "cacheText";
    private static final String CACHE_EDIT = "cacheEdit";
    private static final String CACHE_SEX = "cacheSex";
    private static final String CACHE_BLANK = "cacheBlank";

    /**
     * Creates all six empty caches up front so every load*Layout method can index mCacheViewMap
     * without null checks. No rows exist until setData is called.
     */
    public ProductCompareConditionAdapter(Activity activity, ProductCompareLayout view) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mTypeList = new ArrayList<Integer>();
        mTypeMap = new HashMap<Integer, Boolean>(1);
        mCacheViewMap = new HashMap<String, Map<Object, View>>(1);
        mCacheViewMap.put(CACHE_MAP, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_LIST, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_TEXT, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_EDIT, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_SEX, new HashMap<Object, View>());
        mCacheViewMap.put(CACHE_BLANK, new HashMap<Object, View>());
        mView = view;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per TYPE_* constant, 0 through 7. getItemViewType returns the type itself,
        // so this count must exceed the largest type.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // A row's view type is its condition type.
        return mTypeList.get(position);
    }

    @Override
    public int getCount() {
        return mTypeList == null ? 0 : mTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object or id; the choices are exposed through the getters instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row comes from the adapter's own caches rather than from convertView, so a condition
        // always gets back the same View with its widget state.
        View view = convertView;
        int viewType = getItemViewType(position);
        // Placeholder entries (false) show a centred dash line instead of a field, so the position
        // still holds a row for a condition this product lacks.
        boolean hasData = mTypeMap.get(viewType);
        if (!hasData) {
            view = loadBlankLayout(viewType);
        } else {
            switch (viewType) {
                case TYPE_SEX:
                    view = loadSexLayout();
                    break;
                case TYPE_AGE:
                    view = loadAgeLayout();
                    break;
                case TYPE_KEEP_LIST:
                    view = loadKeepListLayout();
                    break;
                case TYPE_PAY_LIST:
                    view = loadPayListLayout();
                    break;
                case TYPE_COVERAGE_FLAG:
                    view = loadConverageLayout();
                    break;
                case TYPE_PREMIUM_FLAG:
                    view = loadPremiumLayout();
                    break;
                case TYPE_NUMBER_LIST:
                    view = loadNumberLayout();
                    break;
                case TYPE_GET_LIST:
                    view = loadGetYearLayout();
                    break;
            }
        }
        return view;
    }

    /**
     * Binds the receiving-age row from mProductInfo.getList and keeps mGetList, which getGetList
     * returns, in step with it.
     */
    private View loadGetYearLayout() {
        // All the load*Layout methods follow this pattern. They seed the selection field from the
        // bean's val (the server's, or the choice written back since), then build a row based on
        // getType(). Type 1 is an editable field, type 2 is a drop-down, and any other value is
        // read-only text.
        final ProductInfoBean.ConditionBean conditionBean = mProductInfo.getList;
        // The label is shown and also serves as the cache key, so two rows with the same label in
        // the same cache kind would share one View.
        String label = "领取年龄";
        String val = conditionBean.val;
        mGetList = val;
        View view = null;
        int type = conditionBean.getType();
        switch (type) {
            default:
                view = loadTextLayout(label, val);
                break;
            case ProductInfoBean.ConditionBean.TYPE_INPUT:
                view = loadEditLayout(label, val, new OnTextChangeListener() {
                    @Override
                    public void onTextChange(String text) {
                        // Only a real change is written back and reported, so pressing Done on
                        // unchanged text does nothing.
                        if (!TextUtils.equals(mGetList, text)) {
                            mGetList = text;
                            keepChoice(conditionBean, text);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                });
                break;
            case ProductInfoBean.ConditionBean.TYPE_DROP_DOWN:
                ProductConditionWindow.OnItemClickListener onItemClickListener = new ProductConditionWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        if (!TextUtils.equals(mGetList, title)) {
                            mGetList = title;
                            keepChoice(conditionBean, title);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                };
                // A non-empty plain list takes priority, and the choice is then the shown text
                // itself. Otherwise the condition offers keys paired with display values.
                if (conditionBean.list.size() > 0) {
                    view = loadDropDownList(label, val, conditionBean.list, onItemClickListener);
                } else {
                    List<String> keys = conditionBean.getKeys();
                    List<String> values = conditionBean.getValues();
                    view = loadDropDownMap(label, val, keys, values, onItemClickListener);
                    // val is a display value, so the selection is set to its key. Example: keys
                    // [k1, k2], values [v1, v2] and val v2 give index 1 and mGetList k2. A val not
                    // found in values falls back to index 0, which gives k1.
                    int index = values.indexOf(val);
                    index = index == -1 ? 0 : index;
                    mGetList = keys.get(index);
                }
                break;
        }
        return view;
    }

    /**
     * Binds the age row from ageList into mAgeStr and follows the same flow as the receiving-age
     * row.
     */
    private View loadAgeLayout() {
        final ProductInfoBean.ConditionBean conditionBean = mProductInfo.ageList;
        String label = "年龄";
        String val = conditionBean.val;
        mAgeStr = val;
        View view = null;
        int type = conditionBean.getType();
        switch (type) {
            default:
                view = loadTextLayout(label, val);
                break;
            case ProductInfoBean.ConditionBean.TYPE_INPUT:
                // Typed text reaches this callback only when the keyboard's Done action fires; see
                // loadEditLayout.
                view = loadEditLayout(label, val, new OnTextChangeListener() {
                    @Override
                    public void onTextChange(String text) {
                        if (!TextUtils.equals(mAgeStr, text)) {
                            mAgeStr = text;
                            keepChoice(conditionBean, text);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                });
                break;
            case ProductInfoBean.ConditionBean.TYPE_DROP_DOWN:
                ProductConditionWindow.OnItemClickListener onItemClickListener = new ProductConditionWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        if (!TextUtils.equals(mAgeStr, title)) {
                            mAgeStr = title;
                            keepChoice(conditionBean, title);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                };
                if (conditionBean.list.size() > 0) {
                    view = loadDropDownList(label, val, conditionBean.list, onItemClickListener);
                } else {
                    List<String> keys = conditionBean.getKeys();
                    List<String> values = conditionBean.getValues();
                    view = loadDropDownMap(label, val, keys, values, onItemClickListener);
                    int index = values.indexOf(val);
                    index = index == -1 ? 0 : index;
                    mAgeStr = keys.get(index);
                }
                break;
        }
        return view;
    }

    /**
     * Binds the insurance-term row from keepList into mKeepListStr.
     */
    private View loadKeepListLayout() {
        final ProductInfoBean.ConditionBean conditionBean = mProductInfo.keepList;
        String label = "保险期间";
        String val = conditionBean.val;
        mKeepListStr = val;
        View view = null;
        int type = conditionBean.getType();
        switch (type) {
            default:
                view = loadTextLayout(label, val);
                break;
            case ProductInfoBean.ConditionBean.TYPE_INPUT:
                view = loadEditLayout(label, val, new OnTextChangeListener() {
                    @Override
                    public void onTextChange(String text) {
                        if (!TextUtils.equals(mKeepListStr, text)) {
                            mKeepListStr = text;
                            keepChoice(conditionBean, text);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                });
                break;
            case ProductInfoBean.ConditionBean.TYPE_DROP_DOWN:
                ProductConditionWindow.OnItemClickListener onItemClickListener = new ProductConditionWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        // A drop-down pick arrives as plain text for list conditions and as a key
                        // for key/value conditions, the same form the selection field held before.
                        if (!TextUtils.equals(mKeepListStr, title)) {
                            mKeepListStr = title;
                            keepChoice(conditionBean, title);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                };
                if (conditionBean.list.size() > 0) {
                    view = loadDropDownList(label, val, conditionBean.list, onItemClickListener);
                } else {
                    List<String> keys = conditionBean.getKeys();
                    List<String> values = conditionBean.getValues();
                    view = loadDropDownMap(label, val, keys, values, onItemClickListener);
                    int index = values.indexOf(val);
                    index = index == -1 ? 0 : index;
                    mKeepListStr = keys.get(index);
                }
                break;
        }
        return view;
    }


    /**
     * Binds the payment-term row from payList into mPayListStr.
     */
    private View loadPayListLayout() {
        final ProductInfoBean.ConditionBean conditionBean = mProductInfo.payList;
        String label = "缴费期限";
        String val = conditionBean.val;
        mPayListStr = val;
        View view = null;
        int type = conditionBean.getType();
        switch (type) {
            default:
                view = loadTextLayout(label, val);
                break;
            case ProductInfoBean.ConditionBean.TYPE_INPUT:
                view = loadEditLayout(label, val, new OnTextChangeListener() {
                    @Override
                    public void onTextChange(String text) {
                        if (!TextUtils.equals(mPayListStr, text)) {
                            mPayListStr = text;
                            keepChoice(conditionBean, text);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                });
                break;
            case ProductInfoBean.ConditionBean.TYPE_DROP_DOWN:
                ProductConditionWindow.OnItemClickListener onItemClickListener = new ProductConditionWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        if (!TextUtils.equals(mPayListStr, title)) {
                            mPayListStr = title;
                            keepChoice(conditionBean, title);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                };
                if (conditionBean.list.size() > 0) {
                    view = loadDropDownList(label, val, conditionBean.list, onItemClickListener);
                } else {
                    List<String> keys = conditionBean.getKeys();
                    List<String> values = conditionBean.getValues();
                    view = loadDropDownMap(label, val, keys, values, onItemClickListener);
                    int index = values.indexOf(val);
                    index = index == -1 ? 0 : index;
                    mPayListStr = keys.get(index);
                }
                break;
        }
        return view;
    }


    /**
     * Binds the coverage row from coverageFlag into mCoverageStr.
     */
    private View loadConverageLayout() {
        final ProductInfoBean.ConditionBean conditionBean = mProductInfo.coverageFlag;
        String label = "保额";
        String val = conditionBean.val;
        mCoverageStr = val;
        View view = null;
        int type = conditionBean.getType();
        switch (type) {
            default:
                view = loadTextLayout(label, val);
                break;
            case ProductInfoBean.ConditionBean.TYPE_INPUT:
                view = loadEditLayout(label, val, new OnTextChangeListener() {
                    @Override
                    public void onTextChange(String text) {
                        if (!TextUtils.equals(mCoverageStr, text)) {
                            mCoverageStr = text;
                            // Writing the choice back into val is what keeps it when getView
                            // rebinds this row, because the method reseeds mCoverageStr from val
                            // each time.
                            keepChoice(conditionBean, text);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                });
                break;
            case ProductInfoBean.ConditionBean.TYPE_DROP_DOWN:
                ProductConditionWindow.OnItemClickListener onItemClickListener = new ProductConditionWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        if (!TextUtils.equals(mCoverageStr, title)) {
                            mCoverageStr = title;
                            keepChoice(conditionBean, title);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                };
                if (conditionBean.list.size() > 0) {
                    view = loadDropDownList(label, val, conditionBean.list, onItemClickListener);
                } else {
                    List<String> keys = conditionBean.getKeys();
                    List<String> values = conditionBean.getValues();
                    view = loadDropDownMap(label, val, keys, values, onItemClickListener);
                    int index = values.indexOf(val);
                    index = index == -1 ? 0 : index;
                    mCoverageStr = keys.get(index);
                }
                break;
        }
        return view;
    }


    /**
     * Binds the premium row from premiumFlag into mPremiumStr.
     */
    private View loadPremiumLayout() {
        final ProductInfoBean.ConditionBean conditionBean = mProductInfo.premiumFlag;
        String label = "保费";
        String val = conditionBean.val;
        mPremiumStr = val;
        View view = null;
        int type = conditionBean.getType();
        switch (type) {
            default:
                view = loadTextLayout(label, val);
                break;
            case ProductInfoBean.ConditionBean.TYPE_INPUT:
                view = loadEditLayout(label, val, new OnTextChangeListener() {
                    @Override
                    public void onTextChange(String text) {
                        if (!TextUtils.equals(mPremiumStr, text)) {
                            mPremiumStr = text;
                            keepChoice(conditionBean, text);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                });
                break;
            case ProductInfoBean.ConditionBean.TYPE_DROP_DOWN:
                ProductConditionWindow.OnItemClickListener onItemClickListener = new ProductConditionWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        if (!TextUtils.equals(mPremiumStr, title)) {
                            mPremiumStr = title;
                            keepChoice(conditionBean, title);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                };
                if (conditionBean.list.size() > 0) {
                    view = loadDropDownList(label, val, conditionBean.list, onItemClickListener);
                } else {
                    List<String> keys = conditionBean.getKeys();
                    List<String> values = conditionBean.getValues();
                    view = loadDropDownMap(label, val, keys, values, onItemClickListener);
                    int index = values.indexOf(val);
                    index = index == -1 ? 0 : index;
                    mPremiumStr = keys.get(index);
                }
                break;
        }
        return view;
    }


    /**
     * Binds the count row from numList into mNumberListStr.
     */
    private View loadNumberLayout() {
        final ProductInfoBean.ConditionBean conditionBean = mProductInfo.numList;
        String label = "份数";
        String val = conditionBean.val;
        mNumberListStr = val;
        View view = null;
        int type = conditionBean.getType();
        switch (type) {
            default:
                view = loadTextLayout(label, val);
                break;
            case ProductInfoBean.ConditionBean.TYPE_INPUT:
                view = loadEditLayout(label, val, new OnTextChangeListener() {
                    @Override
                    public void onTextChange(String text) {
                        if (!TextUtils.equals(mNumberListStr, text)) {
                            mNumberListStr = text;
                            keepChoice(conditionBean, text);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                });
                break;
            case ProductInfoBean.ConditionBean.TYPE_DROP_DOWN:
                ProductConditionWindow.OnItemClickListener onItemClickListener = new ProductConditionWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        if (!TextUtils.equals(mNumberListStr, title)) {
                            mNumberListStr = title;
                            keepChoice(conditionBean, title);
                            if (mListener != null) {
                                mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                            }
                        }
                    }
                };
                if (conditionBean.list.size() > 0) {
                    view = loadDropDownList(label, val, conditionBean.list, onItemClickListener);
                } else {
                    List<String> keys = conditionBean.getKeys();
                    List<String> values = conditionBean.getValues();
                    view = loadDropDownMap(label, val, keys, values, onItemClickListener);
                    int index = values.indexOf(val);
                    index = index == -1 ? 0 : index;
                    mNumberListStr = keys.get(index);
                }
                break;
        }
        return view;
    }


    /**
     * Writes a choice back into its condition as the value its row shows (a map list's key becomes
     * its value), as the sex row does, so that rebinding the row keeps it.
     */
    private static void keepChoice(ProductInfoBean.ConditionBean conditionBean, String choice) {
        // Example: with keys [k1, k2] and values [v1, v2], choice k2 stores v2. Typed text such as
        // 35 is not a key, so it is stored unchanged.
        int index = conditionBean.getKeys().indexOf(choice);
        conditionBean.val = index == -1 ? choice : conditionBean.getValues().get(index);
    }

    /**
     * Callback for an edit row; it receives the whole text when the user confirms it.
     */
    private interface OnTextChangeListener {
        void onTextChange(String text);
    }

    /**
     * Read-only row showing the label and value, separated by a full-width colon. An empty or null
     * value shows a fixed placeholder text instead, and the text colour is reset on each bind.
     */
    private View loadTextLayout(String labelStr, String val) {
        View view = mCacheViewMap.get(CACHE_TEXT).get(labelStr);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_compare_condition_text_layout, null);
            mCacheViewMap.get(CACHE_TEXT).put(labelStr, view);
        }
        TextView textTv = (TextView) view.findViewById(R.id.product_compare_condition_label_tv);
        textTv.setText(String.format("%s：%s", labelStr, TextUtils.isEmpty(val) ? "无" : val));
        textTv.setTextColor(AndroidUtils.getColor(mActivity, R.color.text_color));
        return view;
    }

    private View loadBlankLayout(int type) {
        // Blank rows are cached by type, so each placeholder position has its own View. Their
        // centred gravity therefore never reaches the label-keyed text rows, which inflate the
        // same layout.
        String labelStr = type + "";
        View view = mCacheViewMap.get(CACHE_BLANK).get(labelStr);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_compare_condition_text_layout, null);
            mCacheViewMap.get(CACHE_BLANK).put(labelStr, view);
        }
        TextView textTv = (TextView) view.findViewById(R.id.product_compare_condition_label_tv);
        textTv.setText("————");
        textTv.setGravity(Gravity.CENTER);
        textTv.setTextColor(AndroidUtils.getColor(mActivity, R.color.text_color));
        return view;
    }

    /**
     * Drop-down over a plain list of strings. A fresh window is built on each bind and the label's
     * click listener is replaced, so only the newest window, seeded with the current val, can
     * open.
     */
    private View loadDropDownList(final String labelStr, final String val, final List<String> list,
                                  final ProductConditionWindow.OnItemClickListener listener) {
        View view = mCacheViewMap.get(CACHE_LIST).get(labelStr);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_compare_condition_text_layout, null);
            mCacheViewMap.get(CACHE_LIST).put(labelStr, view);
        }
        final ProductConditionWindow conditionWindow = new ProductConditionWindow(mActivity);
        conditionWindow.setData(list, val);
        final TextView textTv = (TextView) view.findViewById(R.id.product_compare_condition_label_tv);
        textTv.setText(String.format("%s：%s", labelStr, val));
        final View finalView = view;
        textTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conditionWindow.show(finalView);
            }
        });
        conditionWindow.setOnItemClickListener(new ProductConditionWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                // The label updates at once; the caller's listener then decides whether the choice
                // really changed.
                textTv.setText(String.format("%s：%s", labelStr, title));
                listener.onItemClick(title);
            }
        });
        return view;
    }

    /**
     * Drop-down over paired keys and values: the window lists the values, and the caller gets back
     * the key at the same index.
     */
    private View loadDropDownMap(final String labelStr, final String val, final List<String> keys,
                                 final List<String> values, final ProductConditionWindow.OnItemClickListener listener) {
        View view = mCacheViewMap.get(CACHE_MAP).get(labelStr);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_compare_condition_text_layout, null);
            mCacheViewMap.get(CACHE_MAP).put(labelStr, view);
        }
        final ProductConditionWindow conditionWindow = new ProductConditionWindow(mActivity);
        conditionWindow.setData(values, val);
        final TextView textTv = (TextView) view.findViewById(R.id.product_compare_condition_label_tv);
        textTv.setText(String.format("%s：%s", labelStr, val));
        final View finalView = view;
        textTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conditionWindow.show(finalView);
            }
        });

        conditionWindow.setOnItemClickListener(new ProductConditionWindow.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                textTv.setText(String.format("%s：%s", labelStr, title));
                // Example: with values [v1, v2] and keys [k1, k2], picking v2 sends k2. A title
                // not found in values falls back to k1.
                int index = values.indexOf(title);
                index = index == -1 ? 0 : index;
                String key = keys.get(index);
                listener.onItemClick(key);
            }
        });
        return view;
    }

    /**
     * Each bind resets the field to val, so only text confirmed with Done, and written back by the
     * caller, survives a redraw.
     */
    private View loadEditLayout(String labelStr, String val, final OnTextChangeListener listener) {
        View view = mCacheViewMap.get(CACHE_EDIT).get(labelStr);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_compare_condition_edit_layout, null);
            mCacheViewMap.get(CACHE_EDIT).put(labelStr, view);
        }
        TextView textTv = (TextView) view.findViewById(R.id.product_compare_condition_edit_label_tv);
        textTv.setText(String.format("%s：", labelStr));
        EditText editText = (EditText) view.findViewById(R.id.product_compare_condition_edit);
        editText.setText(val);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other editor actions and plain typing get the default handling and report
                // nothing.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (listener != null) {
                        listener.onTextChange(v.getText().toString());
                    }
                    AndroidUtils.hideInputMethodManager(mActivity, v);
                    handled = true;
                }
                return handled;
            }
        });
        return view;
    }

    /**
     * Sex row with two radio buttons. values must hold at least two entries: the first labels the
     * first button and the second labels the second.
     */
    private View loadSexLayout() {
        View view = mCacheViewMap.get(CACHE_SEX).get(0);
        if (view == null) {
            view = mInflater.inflate(R.layout.product_compare_condition_sex_layout, null);
            mCacheViewMap.get(CACHE_SEX).put(0, view);
        }
        final List<String> keys = mProductInfo.sexList.getKeys();
        final List<String> values = mProductInfo.sexList.getValues();
        final RadioButton manRb = (RadioButton) view.findViewById(R.id.product_compare_condition_sex_man_rb);
        final RadioButton womanRb = (RadioButton) view.findViewById(R.id.product_compare_condition_sex_woman_rb);
        manRb.setText(values.get(0));
        womanRb.setText(values.get(1));
        // Only the first bind after setData seeds the shared mSexStr from this product's val.
        // Later binds keep whatever another instance or the listener has set.
        if (TextUtils.isEmpty(mSexStr)) {
            int index = values.indexOf(mProductInfo.sexList.val);
            index = index == -1 ? 0 : index;
            mSexStr = keys.get(index);
        }
        // The checked button follows val, not mSexStr; isSexChanged rewrites val first when the
        // two differ. A val not found in values checks the first button.
        int index = values.indexOf(mProductInfo.sexList.val);
        index = index == -1 ? 0 : index;
        switch (index) {
            case 0:
                // Checking a button only when it is unchecked avoids an extra call to the group
                // listener. The listener is also not attached yet on a product's first bind.
                if (!manRb.isChecked()) {
                    manRb.setChecked(true);
                }
                break;
            case 1:
                if (!womanRb.isChecked()) {
                    womanRb.setChecked(true);
                }
                break;
        }
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.product_compare_condition_sex_rg);
        // The listener is attached after the check, so the initial check on a fresh row reports
        // nothing. Each bind replaces the earlier listener.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean isMan = checkedId == R.id.product_compare_condition_sex_man_rb;
                // The checked button maps to keys[0] or keys[1]. val is then set to the matching
                // display value so the next bind checks the same button.
                mSexStr = isMan ? keys.get(0) : keys.get(1);
                int keyIndex = keys.indexOf(mSexStr);
                keyIndex = keyIndex == -1 ? 0 : keyIndex;
                mProductInfo.sexList.val = values.get(keyIndex);
                if (mListener != null) {
                    mListener.onSelectChanged(ProductCompareConditionAdapter.this);
                }
            }
        });
        return view;
    }

    /**
     * Syncs this adapter with a sex choice made on another instance through the shared static
     * mSexStr. If it differs from this product's val, val is rewritten and the rows redraw.
     * Nothing happens while mSexStr is empty, nor for a product with no sex choice.
     */
    public void isSexChanged() {
        List<String> keys = mProductInfo.sexList.getKeys();
        List<String> values = mProductInfo.sexList.getValues();
        if (keys.isEmpty()) {
            return;
        }
        // Finds the key for this product's current val; a val that is not found counts as the
        // first key.
        int index = values.indexOf(mProductInfo.sexList.val);
        index = index == -1 ? 0 : index;
        String currentKey = keys.get(index);
        if (!TextUtils.isEmpty(mSexStr)) {
            if (!TextUtils.equals(mSexStr, currentKey)) {
                index = keys.indexOf(mSexStr);
                index = index == -1 ? 0 : index;
                mProductInfo.sexList.val = values.get(index);
                // Redraws the rows so loadSexLayout checks the button for the new val.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Aligns this adapter's rows with another product. Afterwards the rows cover every condition
     * either product offers, with blanks where only the other one has it. It keeps the true
     * entries made by setData, so call it after setData. A null product is replaced by a new
     * ProductInfo.
     */
    public void compare(ProductInfoBean.ProductInfo productInfo) {
        if (productInfo == null) {
            productInfo = new ProductInfoBean.ProductInfo();
        }
        // keySet is a live view of mTypeMap, so removals through its iterator and later puts show
        // up in it.
        Set<Integer> keySet = mTypeMap.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        // Drops placeholders from an earlier compare, so comparing against a different product
        // does not keep stale blanks.
        while (iterator.hasNext()) {
            Integer type = iterator.next();
            boolean hasData = mTypeMap.get(type);
            if (!hasData) {
                iterator.remove();
            }
        }
        if (productInfo.sexList.available()) {
            // A condition this product already has stays a real row; only a missing one gets a
            // false placeholder.
            if (!keySet.contains(TYPE_SEX)) {
                mTypeMap.put(TYPE_SEX, false);
            }
        }
        if (productInfo.ageList.available()) {
            if (!keySet.contains(TYPE_AGE)) {
                mTypeMap.put(TYPE_AGE, false);
            }
        }
        if (productInfo.keepList.available()) {
            if (!keySet.contains(TYPE_KEEP_LIST)) {
                mTypeMap.put(TYPE_KEEP_LIST, false);
            }
        }
        if (productInfo.payList.available()) {
            if (!keySet.contains(TYPE_PAY_LIST)) {
                mTypeMap.put(TYPE_PAY_LIST, false);
            }
        }
        if (productInfo.coverageFlag.available()) {
            if (!keySet.contains(TYPE_COVERAGE_FLAG)) {
                mTypeMap.put(TYPE_COVERAGE_FLAG, false);
            }
        }
        if (productInfo.premiumFlag.available()) {
            if (!keySet.contains(TYPE_PREMIUM_FLAG)) {
                mTypeMap.put(TYPE_PREMIUM_FLAG, false);
            }
        }
        if (productInfo.numList.available()) {
            if (!keySet.contains(TYPE_NUMBER_LIST)) {
                mTypeMap.put(TYPE_NUMBER_LIST, false);
            }
        }
        if (productInfo.getList.available()) {
            if (!keySet.contains(TYPE_GET_LIST)) {
                mTypeMap.put(TYPE_GET_LIST, false);
            }
        }
        // Rebuilds the positions from all keys and sorts them ascending, so rows appear in TYPE_*
        // order. For example, types {4, 0, 2} become the rows sex, insurance term, coverage.
        mTypeList.clear();
        for (Integer key : keySet) {
            mTypeList.add(key);
        }
        Collections.sort(mTypeList, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Loads a product and resets the rows to exactly the conditions it offers, discarding any
     * placeholders from compare. A null product is replaced by a new ProductInfo.
     */
    public void setData(ProductInfoBean.ProductInfo productInfo) {
        // mSexStr is static, so clearing it here clears the shared sex choice for every instance.
        // The next sex-row bind seeds it again.
        mSexStr = null;
        // The recycled sex row's listener belongs to the old product: checking the new one's sex
        // must not call it.
        View sexRow = mCacheViewMap.get(CACHE_SEX).get(0);
        if (sexRow != null) {
            ((RadioGroup) sexRow.findViewById(R.id.product_compare_condition_sex_rg)).setOnCheckedChangeListener(null);
        }
        mProductInfo = productInfo;
        if (mProductInfo == null) {
            mProductInfo = new ProductInfoBean.ProductInfo();
        }
        // The list and map are rebuilt together so every listed type has the map entry that
        // getView needs.
        mTypeList.clear();
        mTypeMap.clear();
        if (mProductInfo.sexList.available()) {
            mTypeMap.put(TYPE_SEX, true);
        }
        if (mProductInfo.ageList.available()) {
            mTypeMap.put(TYPE_AGE, true);
        }
        if (mProductInfo.keepList.available()) {
            mTypeMap.put(TYPE_KEEP_LIST, true);
        }
        if (mProductInfo.payList.available()) {
            mTypeMap.put(TYPE_PAY_LIST, true);
        }
        if (mProductInfo.coverageFlag.available()) {
            mTypeMap.put(TYPE_COVERAGE_FLAG, true);
        }
        if (mProductInfo.premiumFlag.available()) {
            mTypeMap.put(TYPE_PREMIUM_FLAG, true);
        }
        if (mProductInfo.numList.available()) {
            mTypeMap.put(TYPE_NUMBER_LIST, true);
        }
        if (mProductInfo.getList.available()) {
            mTypeMap.put(TYPE_GET_LIST, true);
        }
        Set<Integer> keySet = mTypeMap.keySet();
        for (Integer key : keySet) {
            mTypeList.add(key);
        }
        Collections.sort(mTypeList, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Also refreshes the hosting ProductCompareLayout after the adapter's observers have been
     * notified. Every data change here, including those from compare and isSexChanged, therefore
     * reaches it.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mView.refresh();
    }

    /**
     * Shared across instances; it is null after setData until a sex row is bound.
     */
    public String getSexStr() {
        return mSexStr;
    }

    public String getAgeStr() {
        return mAgeStr;
    }

    public String getKeepListStr() {
        return mKeepListStr;
    }

    public String getPayListStr() {
        return mPayListStr;
    }

    public String getCoverageStr() {
        return mCoverageStr;
    }

    /**
     * Receiving-age choice; it holds a key when the row is a key/value drop-down.
     */
    public String getGetList() {
        return mGetList;
    }

    public String getPremiumStr() {
        return mPremiumStr;
    }

    public String getNumberListStr() {
        return mNumberListStr;
    }

    /**
     * Called with the adapter whose choice changed, so the listener can read the new values
     * through that adapter's getters.
     */
    public interface OnSelectChangedListener {

        public void onSelectChanged(ProductCompareConditionAdapter adapter);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        mListener = listener;
    }
}
