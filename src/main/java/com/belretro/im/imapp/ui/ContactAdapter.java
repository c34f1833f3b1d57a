/*
 * List adapter for ECContacts rows. Each row shows a nickname, an avatar loaded by the contact's
 * remark, and a letter header when the first character of getQpNameStr changes from the row above.
 * Header grouping assumes the list is already sorted by that string. The SectionIndexer part only
 * maps a character code to the first matching row.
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
import com.belretro.im.imapp.util.LoadUserAvatar;

import java.util.List;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<ECContacts> contactses;//此处是List<ECContacts>，每一项是ECContacts


    public ContactAdapter(Context mContext, List<ECContacts> contactses) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ECContacts contact = contactses.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_contact_item, null);
        }

        ImageView ivAvatar = ViewHolder.get(convertView, R.id.contactitem_avatar_iv);
        TextView tvCatalog = ViewHolder.get(convertView, R.id.contactitem_catalog);
        TextView tvNick = ViewHolder.get(convertView, R.id.contactitem_nick);

        // getQpNameStr must be non-empty, or substring(0, 1) throws.
        String catalog = contact.getQpNameStr().substring(0, 1);
        if (position == 0) {
            tvCatalog.setVisibility(View.VISIBLE);
            tvCatalog.setText(catalog);
        } else {
            ECContacts Nextuser = contactses.get(position - 1);
            String lastCatalog = Nextuser.getQpNameStr()
                    .substring(0, 1);
            // For rows "li", "liu", "ma", headers appear on rows 0 ("l") and 2 ("m"), and row 1
            // hides its header. The letter is shown as stored, without upper-casing.
            if (catalog.equals(lastCatalog)) {
                tvCatalog.setVisibility(View.GONE);
            } else {
                tvCatalog.setVisibility(View.VISIBLE);
                tvCatalog.setText(catalog);
            }
        }

        tvNick.setText(contact.getNickname());

        LoadUserAvatar.loadAvatar5(contact.getRemark(), ivAvatar);

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
//按字母分类显示联系人
        for (int i = 0; i < contactses.size(); i++) {
            ECContacts user = contactses.get(i);
            String l = user.getQpNameStr().substring(0, 1);
            char firstChar = l.toUpperCase().charAt(0);
            // sectionIndex is compared as a character code. For example, 77 ('M') matches the
            // first contact whose name string starts with "m" or "M".
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        // Returns 0 when no contact matches, which also covers an empty list.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
