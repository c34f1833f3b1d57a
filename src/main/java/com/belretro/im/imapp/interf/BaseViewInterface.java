/*
 * Two no-argument setup hooks, one for views and one for data.
 */
package com.belretro.im.imapp.interf;

/**
 * 描述:抽象类的接口
 */

public interface BaseViewInterface {

     void initView();

     void initData();
}
