/*
 * Lists the organisation's departments. Each row shows the department name and its member count,
 * formatted through contacts_dept_count, from the list held in depts, which setDatas can replace.
 */
package com.belretro.im.imapp.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.common.ViewHolder;

import java.util.List;

/**
 * The departments of the organisation, each with its number of members.
 */
public class ContactOrgAdapter extends BaseAdapter {

    private final Context mContext;
    private List<ECDepts> depts;

    public ContactOrgAdapter(Context context, List<ECDepts> depts) {
        this.mContext = context;
        this.depts = depts;
    }

    /** Only swaps the list; the caller calls notifyDataSetChanged. */
    public void setDatas(List<ECDepts> depts) {
        this.depts = depts;
    }

    @Override
    public int getCount() {
        // Reads the current list on each call, so a list swapped in by setDatas shows after
        // notifyDataSetChanged.
        return depts.size();
    }

    @Override
    public Object getItem(int position) {
        return depts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled; either way both text views are set again
        // below, so no earlier department's text remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contacts_org_dept_item, parent, false);
        }
        ECDepts dept = depts.get(position);
        ((TextView) ViewHolder.get(convertView, R.id.org_dept_name)).setText(dept.getDept_name());
        ((TextView) ViewHolder.get(convertView, R.id.org_dept_count))
                .setText(mContext.getString(R.string.contacts_dept_count, dept.getCount()));
        return convertView;
    }
}
