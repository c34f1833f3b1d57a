/*
 * Caches a grid cell's name text, description text and detail button, looked up once by id when
 * the cell is created so each bind can set them directly.
 */
package com.belretro.im.imapp.ui.plugin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belretro.im.imapp.R;

public class PluginGridItemViewHolder extends RecyclerView.ViewHolder {
    public TextView appname;
    public TextView appdesc;
    public Button btn;

    public PluginGridItemViewHolder(View itemView) {
        super(itemView);
        appname = (TextView) itemView.findViewById(R.id.appname);
        appdesc = (TextView) itemView.findViewById(R.id.app_desc);
        btn = (Button) itemView.findViewById(R.id.showDetail);
    }
}
