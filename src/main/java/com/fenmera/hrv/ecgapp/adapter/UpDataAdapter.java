/*
 * Binds each history entry to a row of the given layout: icon, time span, analysis result, upload
 * state and upload progress, all read from the entry on every getView call. The list itself is
 * owned by ArrayAdapter, so rows follow whatever the caller adds to it and change after
 * notifyDataSetChanged.
 */
package com.fenmera.hrv.ecgapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmera.hrv.ecgapp.Bean.UpdataBean;
import com.fenmera.hrv.ecgapp.R;

import java.util.List;

/**
 * History rows: state icon, "start-end" time, analysis result, upload state and progress.
 */
public class UpDataAdapter extends ArrayAdapter<UpdataBean> {

    private final int resourceId;

    public UpDataAdapter(Context context, int resource, List<UpdataBean> objects) {
        super(context, resource, objects);
        // Kept so getView can inflate the same layout that was passed to the super constructor.
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are looked up again on each call rather than cached, so a recycled row is
            // fully overwritten.
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }
        UpdataBean bean = getItem(position);
        ((ImageView) convertView.findViewById(R.id.item_icon)).setImageDrawable(bean.getResouseID());
        ((TextView) convertView.findViewById(R.id.item_time)).setText(bean.getData_Time());
        ((TextView) convertView.findViewById(R.id.item_result)).setText(bean.getData_res());
        ((TextView) convertView.findViewById(R.id.item_state)).setText(bean.getData_updataState());
        ((ProgressBar) convertView.findViewById(R.id.item_progress)).setProgress(bean.getUpdataprogress());
        return convertView;
    }
}
