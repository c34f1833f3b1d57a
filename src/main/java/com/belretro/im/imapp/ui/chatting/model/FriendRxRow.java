/*
 * Renders a received friend-request message as a chat row. When no recycled view is given,
 * buildChatView inflates the friend-message layout and stores a FriendRowViewHolder in the view's
 * tag. buildChattingData fills that holder from the message's JSON text body. The card and the add
 * and chat buttons all share one ViewHolderTag built from the message and its list position. The
 * add and chat buttons get the chatting adapter's shared click listener. Which of the two buttons
 * is visible depends on a local friend lookup by the sender's voipAccount.
 */
package com.belretro.im.imapp.ui.chatting.model;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.storage.FriendMemberSqlManager;
import com.belretro.im.imapp.ui.chatting.ChattingActivity;
import com.belretro.im.imapp.ui.chatting.holder.BaseHolder;
import com.belretro.im.imapp.ui.chatting.holder.FriendRowViewHolder;
import com.belretro.im.imapp.ui.chatting.view.ChattingItemContainer;
import com.belretro.im.imapp.util.LoadUserAvatar;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONObject;

/**
 * 接收到的好友消息
 *
 */
public class FriendRxRow extends BaseChattingRow {

    public FriendRxRow(int rowType) {
        super(rowType);
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage msg) {
        // Adds nothing to the context menu for this row and returns false.
        return false;
    }

    @Override
    protected void buildChattingData(Context context, BaseHolder baseHolder, ECMessage detail, int position) {

        FriendRowViewHolder viewHolder = (FriendRowViewHolder) baseHolder;

        // The same tag, made from the message, the fixed value 9 and the row position, goes on the
        // card and on both buttons, so whichever one is clicked hands the listener the same
        // message and position.
        ViewHolderTag viewHolderTag = ViewHolderTag.createTag(detail,
                9,
                position);

        // The context must be a ChattingActivity or this cast throws ClassCastException. The
        // listener is the single one owned by the fragment's chatting adapter, not a per-row
        // instance.
        View.OnClickListener listener = ((ChattingActivity) context).mChattingFragment.getChattingAdapter()
                .getOnClickListener();

        // The card only gets the tag, with no listener, so in this row only the two buttons react
        // to clicks.
        viewHolder.msgCv.setTag(viewHolderTag);
        viewHolder.btnAdd.setTag(viewHolderTag);
        viewHolder.btnAdd.setOnClickListener(listener);
        viewHolder.btnChat.setTag(viewHolderTag);
        viewHolder.btnChat.setOnClickListener(listener);

        ECMessage imMessage = detail;
        // On a null message nothing is bound, so a recycled view keeps the texts, avatar and
        // button state of whatever row it showed before.
        if (imMessage != null) {

            //解析json
            ECTextMessageBody msgBody = (ECTextMessageBody) imMessage.getBody();
            JSONObject json;
            try {
                // The body must be an ECTextMessageBody holding JSON. Title, username, msg and
                // voipAccount are required: a missing key throws before any view is filled, and
                // the catch below logs it and clears the texts.
                json = new JSONObject(msgBody.getMessage());
                String title = json.getString("title");
                String username = json.getString("username");
                String reqmsg = json.getString("msg");
                String contactid = json.getString("voipAccount");
                String avatarurl;
                // The fallback picture is used when "avatars" is absent, is JSON null, or is an
                // empty object such as {}. A non-empty object without "bigAvatar" makes getString
                // throw, and the catch handles it.
                if (!json.isNull("avatars") && json.getJSONObject("avatars").length() > 0) {
                    avatarurl = json.getJSONObject("avatars").getString("bigAvatar");
                } else {
                    // The default avatar path is appended to the current server base URL, so it
                    // follows whatever ACApi.getServerUrl returns.
                    avatarurl = ACApi.getServerUrl() + "/addons/theme/stv1/_static/image/noavatar/big.jpg";
                }

                viewHolder.msgTitle.setText(title);
                viewHolder.userName.setText(username);
                viewHolder.reqMessage.setText(reqmsg);
                LoadUserAvatar.loadImage(avatarurl, viewHolder.userAvatar);
                // Both visibilities are set on every bind, so a recycled view never keeps the
                // button state of an earlier row. For an existing friend, Chat shows and Add
                // hides. Otherwise it is the reverse.
                if (FriendMemberSqlManager.isExitFriend(contactid)) {//您们已经是好友
                    viewHolder.btnAdd.setVisibility(View.GONE);
                    viewHolder.btnChat.setVisibility(View.VISIBLE);
                } else {//未通过验证
                    viewHolder.btnAdd.setVisibility(View.VISIBLE);
                    viewHolder.btnChat.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                // Only the three texts are cleared here. The avatar and the button visibility keep
                // whatever the view showed before.
                LogUtil.e(TAG, "parse json error!!!");
                viewHolder.msgTitle.setText("");
                viewHolder.userName.setText("");
                viewHolder.reqMessage.setText("");
            }
        }
    }

    @Override
    public View buildChatView(LayoutInflater layoutInflater, View convertView) {
        // A layout is inflated and a holder attached only for a fresh view. A recycled convertView
        // already carries its FriendRowViewHolder in its tag and is returned unchanged.
        if (convertView == null) {
            convertView = new ChattingItemContainer(layoutInflater, R.layout.message_friend_item);

            FriendRowViewHolder viewHolder = (FriendRowViewHolder) new FriendRowViewHolder(mRowType).initBaseHolder(convertView, true);
            convertView.setTag(viewHolder);
        }

        return convertView;

    }

    @Override
    public int getChatViewType() {
        // The view type is the enum constant's ordinal, so reordering ChattingRowType changes the
        // number this row reports.
        return ChattingRowType.FRIENDMSG_ROW_RECEIVED.ordinal();
    }

}
