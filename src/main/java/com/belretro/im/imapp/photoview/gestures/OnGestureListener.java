/*
 * Receives drag offsets, fling start points with velocities, and a scale factor with its focus
 * point.
 */
package com.belretro.im.imapp.photoview.gestures;

/**
 * 手势监听
 */
public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
