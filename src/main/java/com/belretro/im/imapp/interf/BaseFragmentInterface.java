/*
 * Fragment setup contract: view setup from a root View, plus data setup.
 */
package com.belretro.im.imapp.interf;

import android.view.View;

/**
 * fragmetn基类接口
 */
public interface BaseFragmentInterface {

    void initView(View view);

    void initData();
}
