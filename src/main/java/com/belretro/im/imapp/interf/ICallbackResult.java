/*
 * Callback that receives a single result of any type as an Object.
 */
package com.belretro.im.imapp.interf;

/**
 * 描述:回调查询结果
 */

public interface ICallbackResult {

    void OnBackResult(Object result);
}
