/*
 * Supplies one list row per dictionary item, showing its examname and a check image that uses the
 * selected drawable only when the row's index is in positions. Both lists are held by reference,
 * so the activity changes them in place and then calls notifyDataSetChanged to redraw the rows.
 */
package com.belretro.im.imapp.ui.ecg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.bean.ExamineDict;
import com.belretro.im.imapp.common.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DDDiagnosisAdapter extends BaseAdapter {
    /**
     * The activity passes its own positions list, and in-place changes to it show here.
     */
    public ArrayList<Integer> positions;
    private List<ExamineDict> examineDicts;
    private Context mContext;

    public DDDiagnosisAdapter(Context context, List<ExamineDict> examineDicts,ArrayList<Integer> positions) {
        mContext = context;
        this.examineDicts = examineDicts;
        this.positions=positions;
    }

    /**
     * Swaps in another list object. After that, in-place changes to the activity's list no longer
     * show here.
     */
    public void changePosition(ArrayList<Integer> positions){
        this.positions=positions;
    }

    @Override
    public int getCount() {
        return examineDicts.size();
    }

    @Override
    public Object getItem(int position) {
        return examineDicts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so the position in click callbacks is the same index
        // that positions stores.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExamineDict examineDict = examineDicts.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_diagnosis_item, null);
        }
        LinearLayout layout = ViewHolder.get(convertView, R.id.diagnosis_item_layout);
        ImageView checkBox = ViewHolder.get(convertView, R.id.checkbox);
        TextView examname = ViewHolder.get(convertView, R.id.diagnosis_item_examname);

        examname.setText(examineDict.getExamname());


        // A disabled image view or a null positions list draws the row unticked, whatever was
        // selected.
        if (!checkBox.isEnabled() || positions==null) {
            checkBox.setImageResource(R.drawable.list_checkbox_selected_nopress);

        } else {

            if (positions.contains(position)) {
                checkBox.setImageResource(R.drawable.list_checkbox_selected);
            } else {
                checkBox.setImageResource(R.drawable.list_checkbox_selected_nopress);
            }
        }
        return convertView;
    }
}
