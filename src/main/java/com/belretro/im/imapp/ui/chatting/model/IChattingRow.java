package com.belretro.im.imapp.ui.chatting.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belretro.im.imapp.ui.chatting.holder.BaseHolder;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 聊天处理接口
 *
 */
public interface IChattingRow {

    /**
     * 构建聊天的View
     *
     * @param layoutInflater 布局
     * @param convertView    view
     * @return View
     */
    View buildChatView(LayoutInflater layoutInflater, View convertView);


    /**
     * 设置聊天内容<br>
     *
     * @param baseHolder 聊天视图的ViewHolder
     * @param msg        聊天内容{@link ECMessage}
     */
    void buildChattingBaseData(Context context, BaseHolder baseHolder, ECMessage msg, int position);

    /**
     * 获取聊天类型<br>
     *
     * @return 聊天类型
     */
    int getChatViewType();
}
