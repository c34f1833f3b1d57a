/*
 * Renders a received public image-and-text message as a chat row. buildChatView inflates the
 * layout and tags it with a PublicImageRowViewHolder when no recycled view is given.
 * buildChattingData parses the text body as JSON and fills the title, date, description and
 * picture. The whole card carries a ViewHolderTag with the message and position, and the chatting
 * adapter's shared click listener. So, unlike the friend row, the entire card is clickable.
 */
package com.belretro.im.imapp.ui.chatting.model;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.ui.chatting.ChattingActivity;
import com.belretro.im.imapp.ui.chatting.holder.BaseHolder;
import com.belretro.im.imapp.ui.chatting.holder.PublicImageRowViewHolder;
import com.belretro.im.imapp.ui.chatting.view.ChattingItemContainer;
import com.belretro.im.imapp.util.ACLog;
import com.belretro.im.imapp.util.LoadUserAvatar;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONObject;

/**接收的图文
 */
public class PublicImageRxRow extends BaseChattingRow {

    public PublicImageRxRow(int mRowType) {
        super(mRowType);
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage msg) {
        // No context-menu entries are added for this row, and the method returns false.
        return false;
    }

    @Override
    protected void buildChattingData(Context context, BaseHolder baseHolder, ECMessage detail, int position) {
        PublicImageRowViewHolder viewHolder = (PublicImageRowViewHolder) baseHolder;

        // The tag bundles the message, the fixed value 8 and the position. It is attached to the
        // card, which is also the only clickable element in this row.
        ViewHolderTag viewHolderTag = ViewHolderTag.createTag(detail,
                8,
                position);

        // This cast requires the context to be a ChattingActivity. The listener comes from its
        // fragment's chatting adapter and is shared by all rows.
        View.OnClickListener listener = ((ChattingActivity) context).mChattingFragment
                .getChattingAdapter()
                .getOnClickListener();

        viewHolder.msgCv.setTag(viewHolderTag);
        viewHolder.msgCv.setOnClickListener(listener);

        //设置消息的内容

        ECMessage imMessage = detail;
        // A null message skips every step below, so a recycled view keeps the content of the row
        // it showed before.
        if (imMessage != null) {
            //解析json
            ECTextMessageBody msgBody = (ECTextMessageBody) imMessage.getBody();
            // The raw body is logged before parsing, so malformed JSON still shows up in the log
            // next to the error below.
            LogUtil.i(msgBody.getMessage());
            JSONObject json;
            try {
                // Title, date and desc are required; a missing one skips every setText below and
                // the catch clears the texts.
                // Image is optional: when it is absent or null, the default picture is kept.
                json = new JSONObject(msgBody.getMessage());
                String title = json.getString("title");
                // The default picture URL is built from the server base URL and is used unless the
                // JSON has a non-null "image".
                String image = ACApi.getServerUrl() + "/attachment/images/2/2016/02/yQwS70OZQOMKIsqn4q4HW7jboK48nZ.png";
                if (!json.isNull("image")) {
                    image = json.getString("image");
                }
                String date = json.getString("date");
                String desc = json.getString("desc");

                viewHolder.msgTitle.setText(title);
                viewHolder.msgDate.setText(date);
                viewHolder.msgDesc.setText(desc);
                LoadUserAvatar.loadImage(image, viewHolder.msgImage);
            } catch (Exception ex) {
                ACLog.error("parse json error!!!");
                // Only the texts are cleared on failure. The picture keeps whatever the recycled
                // view last loaded.
                viewHolder.msgTitle.setText("");
                viewHolder.msgDate.setText("");
                viewHolder.msgDesc.setText("");
            }
        }
    }

    @Override
    public View buildChatView(LayoutInflater layoutInflater, View convertView) {
        // Inflation and holder creation happen only for a fresh view. A recycled view is returned
        // with its existing holder tag.
        if (convertView == null) {
            convertView = new ChattingItemContainer(layoutInflater, R.layout.message_ecg_item);
            PublicImageRowViewHolder viewHolder = (PublicImageRowViewHolder) new PublicImageRowViewHolder(mRowType)
                    .initBaseHolder(convertView, true);

            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        // The reported view type is the enum ordinal, so it shifts if the ChattingRowType
        // constants are reordered.
        return ChattingRowType.PUBLICMSG_ROW_RECEIVED.ordinal();
    }
}
