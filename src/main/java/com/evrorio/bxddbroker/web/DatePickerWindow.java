/*
 * Shows a bottom popup with three non-looping wheels for year, month and day, limited to a start
 * and end date given as yyyyMMdd strings. Callers set the start, end and current dates, call
 * prepare() to fill the year wheel, and then call show(). Picking a year rebuilds the month wheel
 * through parseMonth, and picking a month rebuilds the day wheel through parseDay, so each wheel
 * offers only values inside the range. The mDismissFromOk flag is reset on every show and set by
 * the two buttons; the dismiss listener reads it to decide between onSelected with the wheel
 * strings and cancel.
 */
package com.evrorio.bxddbroker.web;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.utils.Utils;
import com.evrorio.bxddbroker.view.datepicker.LoopView;
import com.evrorio.bxddbroker.view.datepicker.OnLoopSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DatePickerWindow implements View.OnClickListener {
    private static final int TEXT_SIZE = 18;
    private Activity mActivity;
    private View mView;
    private PopupWindow mWindow;
    private LoopView mYearLv;
    private LoopView mMonthLv;
    private LoopView mDayLv;
    private ArrayList<String> mYearList;
    private ArrayList<String> mMonthList;
    private ArrayList<String> mDayList;
    /**
     * True only when the complete button closed the window; a back press or an outside touch
     * leaves it false, so those report a cancel.
     */
    private boolean mDismissFromOk;
    private Calendar mStartDate;
    private Calendar mEndDate;
    private Calendar mCurrentDate;
    private OnDateSelectedListener mListener;
    /**
     * Parses the strings passed to the three setters; for example, "20240105" is 5 January 2024.
     */
    private SimpleDateFormat mDateFormate;

    private static final String DATE_FORMATE = "yyyyMMdd";

    public DatePickerWindow(Activity activity) {
        mActivity = activity;
        mDateFormate = new SimpleDateFormat(DATE_FORMATE);
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        mView = LayoutInflater.from(mActivity)
                .inflate(R.layout.date_picker_window, null);

        mYearLv = (LoopView) mView.findViewById(R.id.date_picker_window_year_lv);
        mMonthLv = (LoopView) mView.findViewById(R.id.date_picker_window_month_lv);
        mDayLv = (LoopView) mView.findViewById(R.id.date_picker_window_day_lv);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow = new PopupWindow(mView, width, height);
        mWindow.setFocusable(true);
        // A non-null background lets a focusable popup close on outside touches and back presses,
        // and both of these reach the dismiss listener.
        mWindow.setBackgroundDrawable(new ColorDrawable());

        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the dimming applied in show().
                backgroundAlpha(1);
                if (null != mListener) {
                    if (!mDismissFromOk) {
                        mListener.cancel();
                    } else {
                        // The values are the wheel strings as built, with no zero padding, for
                        // example "2024", "1", "5".
                        mListener.onSelected(mYearLv.getSelectedString(),
                                mMonthLv.getSelectedString(),
                                mDayLv.getSelectedString());
                    }
                }
            }
        });
    }

    private void initListener() {
        mView.findViewById(R.id.address_window_close_tv).setOnClickListener(this);
        mView.findViewById(R.id.address_window_compelete_tv).setOnClickListener(this);
        mYearLv.setOnLoopSelectedListener(new OnLoopSelectedListener() {

            @Override
            public void onItemSelect(int position) {
                int year = Utils.parseInteger(mYearLv.getSelectedString());
                // A new year can change which months are valid, so the month wheel is rebuilt.
                parseMonth(year);
            }
        });

        mMonthLv.setOnLoopSelectedListener(new OnLoopSelectedListener() {

            @Override
            public void onItemSelect(int position) {
                int year = Utils.parseInteger(mYearLv.getSelectedString());
                int month = Utils.parseInteger(mMonthLv.getSelectedString());
                // Year and month together decide the range of days.
                parseDay(year, month);
            }
        });
    }

    /**
     * Fills the day wheel for the chosen year and month. The start month begins at the start
     * date's day, the end month stops at the end date's day, and any other month runs from 1 to
     * its length. For example, a start of 20240315 and an end of 20240610 with March chosen give
     * 15 to 31; if the current date is the 20th, the initial position is 20 - 15 = 5, which points
     * at "20".
     */
    private void parseDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // 先置为1号，避免切换月份时因当前日期超出该月天数而跳到下个月
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        // Calendar months are zero-based, while the wheel holds 1 to 12.
        calendar.set(Calendar.MONTH, month - 1);

        int newStartDay, newEndDay;
        if (year == mStartDate.get(Calendar.YEAR)
                && month == (mStartDate.get(Calendar.MONTH) + 1)) {
            newStartDay = mStartDate.get(Calendar.DATE);
            // When the start and end dates fall in the same month, both bounds apply.
            newEndDay = year == mEndDate.get(Calendar.YEAR) && month == (mEndDate.get(Calendar.MONTH) + 1)
                    ? mEndDate.get(Calendar.DATE) : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else if (year == mEndDate.get(Calendar.YEAR)
                && month == (mEndDate.get(Calendar.MONTH) + 1)) {
            newStartDay = 1;
            newEndDay = mEndDate.get(Calendar.DATE);
        } else {
            newStartDay = 1;
            newEndDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        mDayList.clear();
        for (int i = newStartDay; i <= newEndDay; i++) {
            mDayList.add(i + "");
        }
        mDayLv.setDataList(mDayList);
        mDayLv.setInitPosition(mCurrentDate.get(Calendar.DATE) - newStartDay);
    }

    /**
     * Builds the month list for one year, turning Calendar's zero-based months into 1 to 12. With
     * a start of 20240315, the year 2024 lists months from 3; with an end of 20250610, the year
     * 2025 runs from 1 to 6. The initial position is the current month minus the first month
     * listed: for a current date in June, 5 - 3 + 1 = 3, the index of "6".
     */
    private void parseMonth(int year) {
        int newStartMonth, newEndMonth;
        if (year == mStartDate.get(Calendar.YEAR)) {
            newStartMonth = mStartDate.get(Calendar.MONTH);
            newEndMonth = year == mEndDate.get(Calendar.YEAR) ? mEndDate.get(Calendar.MONTH) + 1 : 12;
            newStartMonth++;
        } else if (year == mEndDate.get(Calendar.YEAR)) {
            newStartMonth = 1;
            newEndMonth = mEndDate.get(Calendar.MONTH);
            newEndMonth++;
        } else {
            newStartMonth = 1;
            newEndMonth = 12;
        }
        mMonthList.clear();
        for (int i = newStartMonth; i <= newEndMonth; i++) {
            mMonthList.add(i + "");
        }
        mMonthLv.setDataList(mMonthList);
        mMonthLv.setInitPosition(mCurrentDate.get(Calendar.MONTH) - newStartMonth + 1, true);
    }

    /**
     * Lists each year from the start year to the end year inclusive and positions the wheel on the
     * current year. It reads all three dates, so the setters must run before prepare().
     */
    private void parseYear() {
        int newStartY = mStartDate.get(Calendar.YEAR);
        int newEndY = mEndDate.get(Calendar.YEAR);
        int newCurYear = mCurrentDate.get(Calendar.YEAR);

        mYearList.clear();
        for (int i = newStartY; i <= newEndY; i++) {
            mYearList.add(i + "");
        }
        mYearLv.setDataList(mYearList);
        mYearLv.setInitPosition(newCurYear - newStartY, true);
    }

    /**
     * Creates the empty lists that parseYear, parseMonth and parseDay clear and refill on each
     * change.
     */
    private void initData() {
        mYearLv.setNotLoop();
        mMonthLv.setNotLoop();
        mDayLv.setNotLoop();

        mYearLv.setTextSize(TEXT_SIZE);
        mMonthLv.setTextSize(TEXT_SIZE);
        mDayLv.setTextSize(TEXT_SIZE);
        mYearList = new ArrayList<String>();
        mMonthList = new ArrayList<String>();
        mDayList = new ArrayList<String>();
    }

    /**
     * Each setter returns this so the calls can be chained before prepare().
     */
    public DatePickerWindow setStartDate(String date) {
        mStartDate = parseDate(date);
        return this;
    }

    public DatePickerWindow setEndDate(String date) {
        mEndDate = parseDate(date);
        return this;
    }

    public DatePickerWindow setCurrentDate(String date) {
        mCurrentDate = parseDate(date);
        return this;
    }

    public void prepare() {
        parseYear();
    }

    public void show(View view) {
        // Reset so that any dismissal other than the complete button counts as a cancel.
        mDismissFromOk = false;
        // Dims the activity window to 70% while the popup is open.
        backgroundAlpha(0.7f);
        mWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * A string that can't be parsed falls back to the moment of the call, so a bad bound becomes
     * today instead of raising an error.
     */
    private Calendar parseDate(String date) {
        Calendar calendar = Calendar.getInstance();
        Date parsed;
        try {
            parsed = mDateFormate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            parsed = new Date();
        }
        calendar.setTime(parsed);
        return calendar;
    }

    private void dismiss() {
        // The check keeps a second click from dismissing a window that is no longer showing.
        if (null != mWindow && mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the window; the button pressed only decides the flag that the dismiss
        // listener reads.
        switch (v.getId()) {
        case R.id.address_window_close_tv:
            mDismissFromOk = false;
            break;
        case R.id.address_window_compelete_tv:
            mDismissFromOk = true;
            break;
        }
        dismiss();
    }

    private void log(String message) {
    }

    private void showToast(String message) {
        // A null or empty message produces no toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener l) {
        mListener = l;
    }

    /** 日期选择回调接口 */
    public interface OnDateSelectedListener {

        /** 取消 */
        public void cancel();

        /**
         * 日期选择完成回调
         * @param year 年
         * @param month 月
         * @param day 日
         */
        public void onSelected(String year, String month, String day);
    }
}
