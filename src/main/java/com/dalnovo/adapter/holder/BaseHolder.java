package com.dalnovo.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.tool.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A chat row: its layout inflated into the list, bound to one item by refreshData.
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(int layoutId, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public abstract void refreshData(Object data, int position);

    /** The row's view of that id name; null when the layout has none. */
    protected <T extends View> T find(String name) {
        return (T) itemView.findViewById(ResUtil.getId(itemView.getContext(), name));
    }

    /** time is in milliseconds, e.g. "2026-08-01 12:30". */
    protected static void showTime(TextView view, long time) {
        view.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
    }
}
