/* Stand-in for the yuntongxun IM SDK (not obtainable): image body. */
package com.yuntongxun.ecsdk.im;

public class ECImageMessageBody extends ECFileMessageBody {
}
