/* Stand-in for the yuntongxun IM SDK (not obtainable): video body. */
package com.yuntongxun.ecsdk.im;

public class ECVideoMessageBody extends ECFileMessageBody {
}
