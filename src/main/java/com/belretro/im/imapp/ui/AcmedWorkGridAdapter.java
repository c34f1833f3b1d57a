/*
 * Adapter that renders each ActionItem as a grid cell with an icon and a name, for the work grid.
 * It keeps the caller's list reference without copying it. getView reuses recycled cells and picks
 * either a parsed icon URI or a default drawable.
 */
package com.belretro.im.imapp.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.common.ViewHolder;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.ui.plugin.ActionItem;

import java.util.List;

public class AcmedWorkGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<ActionItem> ecWorkappses;//此处是List<ActionItem>，每一项是ActionItem

    public AcmedWorkGridAdapter(Context mContext, List<ActionItem> ecWorkappses) {
        this.mContext = mContext;
        this.ecWorkappses = ecWorkappses;
    }

    @Override
    public int getCount() {
        return ecWorkappses.size();
    }

    @Override
    public Object getItem(int position) {
        return ecWorkappses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionItem workapps = ecWorkappses.get(position);

        // A new cell is inflated only when the grid offers no recycled view; recycled cells have
        // both fields reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_work_item, null);
        }

        // ViewHolder.get looks up the child views by id on the given cell, so recycled cells skip
        // the tree search.
        ImageView ivAvatar = ViewHolder.get(convertView, R.id.work_item_avatar);
        TextView tvAppname = ViewHolder.get(convertView, R.id.work_item_appname);

        //设置icon
        if (!workapps.getIconurl().equals("0")) {
            LogUtil.e("App Icon " + workapps.getIconurl());
            Uri uri = Uri.parse(workapps.getIconurl());
            ivAvatar.setImageURI(uri);
        } else {
            ivAvatar.setImageResource(R.drawable.work_icon_app);
        }

        tvAppname.setText(workapps.getName());
        return convertView;
    }

}
