/*
 * Adapts a list of ECOrgMembers to department-member list rows showing a nickname and a round
 * avatar. The list reference is held directly. setDatas swaps it, but the caller must then call
 * notifyDataSetChanged for the ListView to redraw. Rows are recycled, and child views are looked
 * up through ViewHolder.get on each bind.
 */
package com.belretro.im.imapp.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.common.ViewHolder;
import com.belretro.im.imapp.util.LoadUserAvatar;

import java.util.List;

public class ContactDeptAdapter extends BaseAdapter {

    private Context mContext;
    private List<ECOrgMembers> orgMemberses ;

    public ContactDeptAdapter(Context mContext, List<ECOrgMembers> orgMemberses) {
        this.mContext = mContext;
        this.orgMemberses = orgMemberses;
    }

    /**
     * Replaces the list reference only and does not notify. Callers follow it with
     * notifyDataSetChanged.
     */
    public void setDatas(List<ECOrgMembers> orgMemberses) {
        this.orgMemberses = orgMemberses;
    }

    @Override
    public int getCount() {
        // The list must not be null. getCount, getItem and getView all dereference it directly.
        return orgMemberses.size();
    }

    @Override
    public Object getItem(int position) {
        return orgMemberses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across a refresh that reorders
        // members.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ECOrgMembers contact = orgMemberses.get(position);

        if (convertView == null) {
            // Inflates only when there is no recycled row. Passing a null parent means the root's
            // layout parameters from the XML are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item_dept_member, null);
        }
        ImageView mbAvatar = ViewHolder.get(convertView, R.id.child_avatar_iv);
        TextView mbName = ViewHolder.get(convertView, R.id.child_name_tv);
        mbName.setText(contact.getNickname());

        // The avatar URL is read from the member's remark field, not from a dedicated avatar
        // field.
        LoadUserAvatar.loadcircleAvatar(contact.getRemark(), mbAvatar);


        return convertView;
    }
}
