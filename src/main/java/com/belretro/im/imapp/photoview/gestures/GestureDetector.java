package com.belretro.im.imapp.photoview.gestures;

import android.view.MotionEvent;

/**
 * bitmap放大和辨缩小的变量定义
 */
public interface GestureDetector {
    /**
     * 是否放缩
     * @return
     */
    boolean isScaling();
    /**
     * 设置手势探测监听
     * @param listener
     */
    void setOnGestureListener(OnGestureListener listener);

    /**
     * 触摸事件
     * @param ev
     * @return
     */
    boolean onTouchEvent(MotionEvent ev);
}
