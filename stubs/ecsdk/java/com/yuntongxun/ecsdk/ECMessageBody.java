/* Stand-in for the yuntongxun IM SDK (not obtainable): base of the message bodies. */
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
