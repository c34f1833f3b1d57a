/*
 * No-argument callback for a tab that is selected again.
 */
package com.belretro.im.imapp.interf;

/**
 * Tab多次点击接口
 */
public interface OnTabReselectListener {

    void onTabReselect();
}
