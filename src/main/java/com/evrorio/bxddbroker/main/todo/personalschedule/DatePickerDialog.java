/*
 * Shows a four-wheel picker in an AlertDialog and reports the chosen moment as a Calendar to an
 * OnDatePickedListener. The wheels are the day (today plus the following days up to one year),
 * 上午/下午, hour 1–12 and minute 0–59. show() builds the dialog lazily through init() on the first
 * call and reuses it afterwards. Each call presets the wheels to the time 15 minutes from now. A
 * click on OK runs commit(), which turns the selected wheel strings back into a Calendar, and
 * every click then dismisses. mLastHour is shared between show() and the hour wheel's scroll
 * listener so the listener can tell when the hour really changed.
 */
package com.evrorio.bxddbroker.main.todo.personalschedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evrorio.bxddbroker.R;
import com.evrorio.bxddbroker.view.datepicker.LoopView;
import com.evrorio.bxddbroker.view.datepicker.OnLoopScrollListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog implements View.OnClickListener {

    /**
     * Text size passed to setTextSize on each of the four wheels.
     */
    private static final int TEXT_SIZE = 18;
    /**
     * Number of date wheel entries: index 0 is today and index i is i days later, so the last
     * entry is 364 days ahead.
     */
    private static final int DATE_OFFSET_LIMIT = 365;

    public interface OnDatePickedListener {
        void onDatePicked(Calendar calendar);
    }

    private AlertDialog mDialog;
    private Activity mActivity;
    private LoopView mDateLoopView;
    private LoopView mAmPmLoopView;
    private LoopView mHourLoopView;
    private LoopView mMinuteLoopView;

    /**
     * Hour wheel index from the previous scroll callback; show() seeds it with the preset index so
     * the first settle is compared against it.
     */
    private int mLastHour;
    private boolean mIsMorning = true; // 是否是早上

    private OnDatePickedListener mListener;

    /**
     * Format of the date wheel entries; commit() parses the selected entry back with the year
     * prefixed, using DATE_FORMATE_LONG, so the two must stay in sync.
     */
    private static final String DATE_FORMATE = "MM月dd日 E";
    private static final String DATE_FORMATE_LONG = "yyyy年MM月dd日 E";

    /**
     * Uses the default locale, so the weekday text matches what the parser in commit() expects on
     * the same device.
     */
    private SimpleDateFormat mSimpleDateFormate;

    public DatePickerDialog(Activity activity) {
        mActivity = activity;
        mSimpleDateFormate = new SimpleDateFormat(DATE_FORMATE);
    }

    /**
     * The dialog is shown before setContentView so its window exists to take the custom layout.
     * The views are bound before listeners and data because those steps read the wheel fields.
     */
    private void init() {
        mDialog = new AlertDialog.Builder(mActivity).create();
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.date_picker_dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        View view = mDialog.getWindow().getDecorView();
        onInitViews(view);
        onInitListeners(view);
        onInitData();
    }

    public void onInitViews(View view) {
        mDateLoopView = (LoopView) view.findViewById(R.id.date_picker_date);
        mAmPmLoopView = (LoopView) view.findViewById(R.id.date_picker_am_pm);
        mHourLoopView = (LoopView) view.findViewById(R.id.date_picker_hour);
        mMinuteLoopView = (LoopView) view.findViewById(R.id.date_picker_minute);
        mAmPmLoopView.setNotLoop();   // 上午下午 不循环滚动

        mDateLoopView.setTextSize(TEXT_SIZE);
        mAmPmLoopView.setTextSize(TEXT_SIZE);
        mHourLoopView.setTextSize(TEXT_SIZE);
        mMinuteLoopView.setTextSize(TEXT_SIZE);
    }

    public void onInitListeners(View view) {
        view.findViewById(R.id.date_picker_ok_tv).setOnClickListener(this);
        view.findViewById(R.id.date_picker_cancel_tv).setOnClickListener(this);
        // Keeps the 上午/下午 wheel in step with the hour wheel. Each time the hour wheel lands on
        // index 11 after having been elsewhere, mIsMorning becomes the other half from the one the
        // AM/PM wheel shows, and the AM/PM wheel moves to match.
        mHourLoopView.setOnLoopScrollListener(new OnLoopScrollListener() {
            @Override
            public void onScroll(int item) {


                Log.v("onScroll：", item + "");

                if (item == 11) {
                    if (item != mLastHour) {

                        mIsMorning = 1 == mAmPmLoopView.getSelectedItem();
                        if (mIsMorning) {
                            mAmPmLoopView.setInitPosition(0);
                        } else {
                            mAmPmLoopView.setInitPosition(1);
                        }
                        mAmPmLoopView.invalidate();
                    }
                }

                mLastHour = item;
            }
        });
    }

    /**
     * Every wheel starts at index 0 here, but show() overwrites these positions right after
     * init().
     */
    public void onInitData() {
        mDateLoopView.setDataList(getDateList());
        mAmPmLoopView.setDataList(getAmPmList());
        mHourLoopView.setDataList(getHourList());
        mMinuteLoopView.setDataList(getMinuteList());

        mDateLoopView.setInitPosition(0);
        mAmPmLoopView.setInitPosition(0);
        mHourLoopView.setInitPosition(0);
        mMinuteLoopView.setInitPosition(0);
    }

    /**
     * 获取日期（下拉展示）,为了方便，只展示1年
     */
    private ArrayList<String> getDateList() {
        ArrayList<String> list = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < DATE_OFFSET_LIMIT; i++) {
            String dateStr;
            if (i == 0) {
                dateStr = "今天";
            } else {
                dateStr = mSimpleDateFormate.format(calendar.getTime());
            }

            list.add(dateStr);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return list;
    }

    private ArrayList<String> getAmPmList() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("上午");
        list.add("下午");
        return list;
    }

    /**
     * Entries are "1".."12", so an index is the hour value minus one; index 11 is "12".
     */
    private ArrayList<String> getHourList() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            list.add(i + "");
        }
        return list;
    }

    /**
     * Entries are "0".."59", so index equals minute value.
     */
    private ArrayList<String> getMinuteList() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            list.add(i + "");
        }
        return list;
    }

    public void show() {
        if (mDialog == null) {
            init();
        } else {
            mDialog.show();
        }

        Calendar calendar = Calendar.getInstance(); // 默认是当前系统时间（开始15分钟前）
        calendar.add(Calendar.MINUTE, +15);

        mDateLoopView.setInitPosition(0);               // 从当天开始
        // HOUR_OF_DAY 12–23 selects 下午 (index 1), 0–11 selects 上午.
        int amPmPosition = (calendar.get(Calendar.HOUR_OF_DAY) >= 12) ? 1 : 0;
        mAmPmLoopView.setInitPosition(amPmPosition);
        // Hour value = HOUR_OF_DAY % 12 and index = value − 1. For example, 15:40 plus 15 minutes
        // is 15:55, giving 下午, pos 3 → index 2 ("3"), minute index 55.
        int pos = calendar.get(Calendar.HOUR_OF_DAY) % 12;
        mHourLoopView.setInitPosition(pos - 1);
        // Seeded after the preset so that a listener call for this same hour is not counted as a
        // change.
        mLastHour = mHourLoopView.getSelectedItem();
        pos = calendar.get(Calendar.MINUTE);
        mMinuteLoopView.setInitPosition(pos);
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // OK commits first; every click, cancel included, falls through to dismiss().
        switch (v.getId()) {
            case R.id.date_picker_ok_tv:
                commit();
                break;
        }
        dismiss();
    }

    private void commit() {

        // Starts from now, so a parse failure below leaves today's date, and seconds and
        // milliseconds come from the current time or from the parsed date.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);

        // 设置日期
        String dateStr = mDateLoopView.getSelectedString();
        Date date = null;
        try {
            if (TextUtils.equals("今天", dateStr)) {
                date = new Date();
            } else {
                // The label has no year, so the current year is prefixed to match
                // DATE_FORMATE_LONG before parsing.
                date = new SimpleDateFormat(DATE_FORMATE_LONG).parse(currentYear + "年" + dateStr);
            }
            calendar.setTime(date);

            // 跨年
            if (calendar.get(Calendar.DAY_OF_YEAR) < currentDay) {
                calendar.set(Calendar.YEAR, currentYear + 1);
            } else {
                calendar.set(Calendar.YEAR, currentYear);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 设置小时
        String hourStr = mHourLoopView.getSelectedString();
        // % 12 turns "12" into 0, so 上午12 gives hour 0 and 下午12 gives hour 12; 下午 "3" gives 15.
        int hour = Integer.parseInt(hourStr) % 12;
        boolean isAfternoon = (1 == mAmPmLoopView.getSelectedItem());
        if (isAfternoon) {
            hour += 12;
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);

        // 设置分钟
        String minuteStr = mMinuteLoopView.getSelectedString();
        int minute = Integer.parseInt(minuteStr);
        calendar.set(Calendar.MINUTE, minute);

        // Without a listener the picked value is simply dropped.
        if (mListener != null) {
            mListener.onDatePicked(calendar);
        }
    }

    private void showToast(String msg) {
        // Null or empty messages show no toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.mListener = listener;
    }

    private void log(String msg) {
    }
}
