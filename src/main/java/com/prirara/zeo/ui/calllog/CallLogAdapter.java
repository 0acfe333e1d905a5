/*
 * Renders one list row per call-log record, with the number on one line and the call duration
 * followed by the date on the other. The raw list passed in is both ArrayAdapter's backing list,
 * which sets the row count, and the typed items list that getView reads records from, so both
 * refer to the same list object.
 */
package com.prirara.zeo.ui.calllog;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zella.dialer.app.R;

import java.util.ArrayList;

public class CallLogAdapter extends ArrayAdapter<String> {
    private final Context context;
    ArrayList<CallLogRecord> items;

    public CallLogAdapter(Context context, ArrayList itemsArrayList) {
        super(context, R.layout.activity_callloglist,itemsArrayList);
        this.context = context;
        items = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so nothing carries
        // over from an earlier row.
        View rowView = inflater.inflate(R.layout.activity_child_callloglist, parent, false);

        TextView callTimeView = (TextView) rowView.findViewById(R.id.callTime);
        TextView callNumberView = (TextView) rowView.findViewById(R.id.callNumber);

        CallLogRecord thisRow = items.get(position);
         String cName = thisRow.getName();
        callNumberView.setText(thisRow.getNumber());
        // The date is styled end-aligned, at 70% size and in dark gray.
        Spannable timeSpannable=new SpannableString(thisRow.getDate());
        timeSpannable.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0,
                timeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeSpannable.setSpan(new RelativeSizeSpan(.70f), 0, timeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, timeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A null duration is shown as 0:0. For example, duration 1:05 gives 1:05, then a tab, then
        // the date in smaller gray text.
        callTimeView.setText(TextUtils.concat(thisRow.getDuration() == null ? "0:0" : thisRow.getDuration(), "\t", timeSpannable));

        return rowView;
    }
}
