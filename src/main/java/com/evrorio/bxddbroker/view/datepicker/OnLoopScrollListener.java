/*
 * Receives the index of each newly centred item, reported by LoopView.moveTo during drags and
 * scroll animations.
 */
package com.evrorio.bxddbroker.view.datepicker;

/** 滚动过程中居中项变化的回调 */
public interface OnLoopScrollListener {
    void onScroll(int item);
}
