/* Stand-in for the yuntongxun IM SDK (not obtainable): receives incoming messages (main thread). */
package com.yuntongxun.ecsdk;

public interface OnChatReceiveListener {
    void OnReceivedMessage(ECMessage msg);
}
