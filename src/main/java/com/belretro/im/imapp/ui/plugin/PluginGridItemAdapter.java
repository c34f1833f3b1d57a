/*
 * Binds the plugin list to grid cells that show each plugin's name and description. Every cell
 * click goes to the adapter's single onClick, which reads the PluginItem stored in the cell's tag
 * during binding and forwards it to the registered listener. The detail button in each cell
 * instead opens the plugin manager directly.
 */
package com.belretro.im.imapp.ui.plugin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.util.UIHelper;

import java.util.List;

public class PluginGridItemAdapter extends RecyclerView.Adapter<PluginGridItemViewHolder> implements View.OnClickListener {
    private Context mContext;
    /**
     * The caller's list is kept by reference, so its changes show after a notify call.
     */
    private List<PluginItem> pluginItems;

    public PluginGridItemAdapter(Context context, List<PluginItem> pluginItems) {
        this.mContext = context;
        this.pluginItems = pluginItems;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (PluginItem) v.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }


    /**
     * Stays null until setOnItemClickListener is called; cell clicks are ignored meanwhile.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    @Override
    public PluginGridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_griditem, parent, false);
        PluginGridItemViewHolder giv = new PluginGridItemViewHolder(v);
        // One listener object serves every cell; the item is identified by the tag, not by the
        // holder.
        v.setOnClickListener(this);
        return giv;
    }

    @Override
    public void onBindViewHolder(final PluginGridItemViewHolder holder, int position) {
        final PluginItem item = pluginItems.get(position);
        String appname = item.getAppname();
        String pluginname = item.getPluginName();
        String plugindesc = item.getPlugindesc();
        holder.itemView.setTag(item);
        holder.appname.setText(appname);
        holder.appdesc.setText(plugindesc);
        // A new listener is set on each bind, so a recycled cell's button opens the item now bound
        // to it.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startPluginManager(mContext,item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pluginItems.size();
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, PluginItem pluginItem);
    }
}
