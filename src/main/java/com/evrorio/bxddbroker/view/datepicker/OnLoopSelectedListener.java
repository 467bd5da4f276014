/*
 * Receives the index LoopView settles on, whenever it settles on a new item or setInitPosition is
 * called with notify.
 */
package com.evrorio.bxddbroker.view.datepicker;

/** 滚轮停止后选中项变化的回调 */
public interface OnLoopSelectedListener {
    void onItemSelect(int item);
}
