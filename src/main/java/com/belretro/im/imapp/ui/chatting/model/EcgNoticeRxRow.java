/*
 * Renders received ECG notice messages whose text body is JSON. buildChatView inflates
 * message_ecgnotice_item once with an EcgNoticeRowViewHolder as its tag. buildChattingData
 * attaches a tag created with 10 and the adapter's click listener to the card, parses title, age,
 * date, username and gender, and picks between a finished-report state and a pending one based on
 * the conclusion key. A parsing failure blanks the texts. The row reports ECGNOTICE_ROW_RECEIVED
 * as its view type and adds no context menu entries.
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
import com.belretro.im.imapp.ui.chatting.holder.EcgNoticeRowViewHolder;
import com.belretro.im.imapp.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONObject;

public class EcgNoticeRxRow extends BaseChattingRow {

    public EcgNoticeRxRow(int rowType) {
        super(rowType);
    }

    /**
     * Requires context to be a ChattingActivity. A null message only refreshes the card's tag and
     * listener, and a body that is not an ECTextMessageBody throws before the try.
     */
    @Override
    protected void buildChattingData(Context context, BaseHolder holder, ECMessage detail, int position) {
        EcgNoticeRowViewHolder viewHolder = (EcgNoticeRowViewHolder) holder;
        ViewHolderTag tag = ViewHolderTag.createTag(detail, 10, position);
        View.OnClickListener listener = ((ChattingActivity) context).mChattingFragment.getChattingAdapter().getOnClickListener();
        viewHolder.msgCv.setTag(tag);
        viewHolder.msgCv.setOnClickListener(listener);
        if (detail != null) {
            ECTextMessageBody tbody = (ECTextMessageBody) detail.getBody();
            LogUtil.e(TAG, tbody.toString());
            try {
                JSONObject jsonObject = new JSONObject(tbody.getMessage());
                String title = jsonObject.getString("title");
                String age = jsonObject.getString("age");
                String conclusion = "";
                // isNull is true both when conclusion is absent and when it is JSON null; then the
                // conclusion pair is hidden and the notice reads 等待报告完成, otherwise both are shown
                // with 点击查看心电报告.
                if(!jsonObject.isNull("conclusion")) {
                    conclusion = jsonObject.getString("conclusion");
                    // Re-encodes the text as UTF-8 and decodes it with the platform default
                    // charset; getBytes by charset name can throw UnsupportedEncodingException,
                    // which the catch handles.
                    conclusion = new String(conclusion.getBytes("utf-8"));
                    viewHolder.titleConclusion.setVisibility(View.VISIBLE);
                    viewHolder.msgConclusion.setVisibility(View.VISIBLE);
                    viewHolder.noticeMsg.setText("点击查看心电报告");
                } else {
                    viewHolder.titleConclusion.setVisibility(View.GONE);
                    viewHolder.msgConclusion.setVisibility(View.GONE);
                    viewHolder.noticeMsg.setText("等待报告完成");
                }
                // These keys are read after visibility is set. A missing one leaves visibility
                // updated and the catch clears the texts.
                String date = jsonObject.getString("date");
                String username = jsonObject.getString("username");
                // These three values are discarded; reading them only makes the keys required, so
                // a message lacking any of them falls into the catch.
                jsonObject.getString("pubmsgid");
                jsonObject.getString("fromorgname");
                jsonObject.getString("fromorgid");

                String gender = jsonObject.getString("gender");
                int genderInt = DemoUtils.getInt(gender, -1);
                if (genderInt == 0) {
                    gender = "男";
                } else if (genderInt == 1) {
                    gender = "女";
                } else {
                    gender = "未知";
                }
                // Example: username A, gender 0 and age 60 give A, two spaces, 男, two spaces, 60;
                // the fields come in a different order than in DDEcgRxRow.
                String patientInfo = username + "  " + gender + "  " + age;

                viewHolder.msgTitle.setText(title);
                viewHolder.msgConclusion.setText(conclusion);
                viewHolder.msgDate.setText(date);
                viewHolder.mPatientInfo.setText(patientInfo);
            } catch (Exception e) {
                LogUtil.e(TAG, "parse json error!!!");
                viewHolder.msgTitle.setText("");
                viewHolder.msgConclusion.setText("");
                viewHolder.msgDate.setText("");
                viewHolder.mPatientInfo.setText("");
            }
        }
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        if (convertView == null) {
            convertView = new ChattingItemContainer(inflater, R.layout.message_ecgnotice_item);
            convertView.setTag(new EcgNoticeRowViewHolder(this.mRowType).initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.ECGNOTICE_ROW_RECEIVED.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu contextMenu, View view, ECMessage ecMessage) {
        return false;
    }
}
