/*
 * Shows a list of help-centre questions in a ListView, one title per row. setDatas swaps in a new
 * list and redraws. getView inflates the row layout only when no recycled view is given, then sets
 * the title of the item at that position.
 */
package com.dalnovo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnovo.model.QADataModle;
import com.dalnovo.tool.ResUtil;

import java.util.List;

/**
 * Help-centre questions in a list (item_lv_help).
 */
public class QAListadapter extends BaseAdapter {
    private Activity activity;
    /**
     * The caller's list is stored as is; a null list makes getCount fail.
     */
    private List<QADataModle> datas;

    public QAListadapter(Activity activity, List<QADataModle> datas) {
        this.activity = activity;
        this.datas = datas;
    }

    public void setDatas(List<QADataModle> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its title is set again below.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(ResUtil.getLayoutId(activity, "item_lv_help"), parent, false);
        }
        ((TextView) convertView.findViewById(ResUtil.getId(activity, "tv_issuename"))).setText(datas.get(position).getTitle());
        return convertView;
    }
}
