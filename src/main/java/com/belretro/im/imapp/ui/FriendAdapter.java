/*
 * Lists ECFriends entries with avatar, nickname and a catalog letter taken from the first
 * character of getQpNameStr. The letter header shows only on the first row and where the letter
 * differs from the previous row, so groups are contiguous only when the list is sorted by that
 * string. As a SectionIndexer it lists no sections; getPositionForSection scans for the first
 * entry whose upper-cased initial equals the section index read as a character code, and
 * getSectionForPosition always returns 0.
 */
package com.belretro.im.imapp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.common.ViewHolder;
import com.belretro.im.imapp.ui.contact.ECContacts;
import com.belretro.im.imapp.ui.contact.ECFriends;
import com.belretro.im.imapp.util.LoadUserAvatar;

import java.util.List;

public class FriendAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<ECFriends> contactses;


    public FriendAdapter(Context mContext, List<ECFriends> contactses) {
        this.mContext = mContext;
        this.contactses = contactses;
    }

    @Override
    public int getCount() {
        return contactses.size();
    }

    @Override
    public Object getItem(int position) {
        return contactses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ECContacts contact = contactses.get(position);
        if (convertView == null) {
            // Inflated without a parent; an existing convertView is reused and only its contents
            // are reset.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_contact_item, null);
        }

        ImageView ivAvatar = ViewHolder.get(convertView, R.id.contactitem_avatar_iv);
        TextView tvCatalog = ViewHolder.get(convertView, R.id.contactitem_catalog);
        TextView tvNick = ViewHolder.get(convertView, R.id.contactitem_nick);

        // Needs a non-empty getQpNameStr; substring(0, 1) throws on an empty string.
        String catalog = contact.getQpNameStr().substring(0, 1);

        if (position == 0) {
            tvCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(catalog);
        } else {
            ECContacts Nextuser = contactses.get(position - 1);
            String lastCatalog = Nextuser.getQpNameStr().substring(0, 1);
            // This comparison is case-sensitive, while getPositionForSection upper-cases the
            // initial.
            if (catalog.equals(lastCatalog)) {
                tvCatalog.setVisibility(View.GONE);
            } else {
                tvCatalog.setVisibility(View.VISIBLE);
                tvCatalog.setText(catalog);
            }
        }
        tvNick.setText(contact.getNickname());
        // The avatar is loaded from the contact's remark value.
        LoadUserAvatar.loadcircleAvatar(contact.getRemark(), ivAvatar);
        return convertView;
    }


    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * Example: sectionIndex 66 ('B') matches the first name starting with 'b' or 'B'. No match
     * returns 0, the same as a match on the first row.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < contactses.size(); i++) {
            ECContacts user = contactses.get(i);
            String l = user.getQpNameStr().substring(0, 1);
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
