/*
 * Renders received DDEcg messages whose text body carries JSON. buildChatView inflates
 * message_ddecg_item once and stores a DDEcgRowViewHolder as the view's tag; buildChattingData
 * then binds each message, attaching a tag created with 11 and the adapter's shared click listener
 * to the card, and filling title, date and a patient line parsed from the JSON. getChatViewType
 * ties the row to DDECG_ROW_RECEIVED, and no context menu entries are added.
 */
package com.belretro.im.imapp.ui.chatting.model;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.common.utils.DemoUtils;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.ui.chatting.ChattingActivity;
import com.belretro.im.imapp.ui.chatting.holder.BaseHolder;
import com.belretro.im.imapp.ui.chatting.holder.DDEcgRowViewHolder;
import com.belretro.im.imapp.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONObject;

public class DDEcgRxRow extends BaseChattingRow {

    public DDEcgRxRow(int rowType) {
        super(rowType);
    }

    /**
     * context must be a ChattingActivity, or the cast throws. The tag and listener are set before
     * the null check, so a null message still gets a clickable card, while its texts keep what the
     * reused view last held.
     */
    @Override
    protected void buildChattingData(Context context, BaseHolder holder, ECMessage detail, int position) {
        DDEcgRowViewHolder viewHolder = (DDEcgRowViewHolder) holder;
        ViewHolderTag tag = ViewHolderTag.createTag(detail, 11, position);
        View.OnClickListener listener = ((ChattingActivity) context).mChattingFragment.getChattingAdapter().getOnClickListener();
        viewHolder.msgCv.setTag(tag);
        viewHolder.msgCv.setOnClickListener(listener);
        if (detail != null) {
            // The body cast is outside the try, so a body of another type throws here rather than
            // reaching the catch.
            ECTextMessageBody tbody = (ECTextMessageBody) detail.getBody();
            LogUtil.e(TAG, tbody.toString());
            try {
                JSONObject jsonObject = new JSONObject(tbody.getMessage());
                // Each getString throws if its key is missing, so control jumps to the catch, which
                // clears the texts.
                String title = jsonObject.getString("title");
                String age = jsonObject.getString("age");
                String date = jsonObject.getString("date");
                String fromorgname = jsonObject.getString("fromorgname");

                String gender = jsonObject.getString("gender");
                // Gender code 0 maps to 男 and 1 to 女; any other result, such as the -1 default
                // passed in, shows 未知.
                int genderInt = DemoUtils.getInt(gender, -1);
                if (genderInt == 0) {
                    gender = "男";
                } else if (genderInt == 1) {
                    gender = "女";
                } else {
                    gender = "未知";
                }
                // Example: gender 1, age 45 and fromorgname X give 女, two spaces, 45, eight
                // spaces, X.
                String patientInfo = gender + "  " + age + "        " + fromorgname;
                // Texts are set only after every key has parsed.
                viewHolder.msgTitle.setText(title);
                viewHolder.msgDate.setText(date);
                viewHolder.mPatientInfo.setText(patientInfo);
            } catch (Exception e) {
                LogUtil.e(TAG, "parse json error!!!");
                viewHolder.msgTitle.setText("");
                viewHolder.msgDate.setText("");
                viewHolder.mPatientInfo.setText("");
            }
        }
    }

    /**
     * Only a fresh view is inflated and tagged; a reused view is returned as it is, with the
     * holder it got when first built.
     */
    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        if (convertView == null) {
            convertView = new ChattingItemContainer(inflater, R.layout.message_ddecg_item);
            convertView.setTag(new DDEcgRowViewHolder(this.mRowType).initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.DDECG_ROW_RECEIVED.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu contextMenu, View view, ECMessage ecMessage) {
        return false;
    }
}
