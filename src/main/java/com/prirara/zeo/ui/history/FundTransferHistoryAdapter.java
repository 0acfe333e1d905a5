package com.prirara.zeo.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zella.dialer.app.R;
import com.prirara.zeo.ui.model.FundTransferRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The superclass is given the same list as items, so its row count follows that list. Rows are
 * read through the typed items field.
 */
public class FundTransferHistoryAdapter extends ArrayAdapter<String> {
    private final Context context;
    ArrayList<FundTransferRecord> items;
    String formattedDate;
    public FundTransferHistoryAdapter(Context context, ArrayList itemsArrayList) {
        super(context, R.layout.activity_fundtranfer_history,itemsArrayList);
        this.context = context;
        items = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.activity_fundtranfer_history, parent, false);

        TextView cNameView = (TextView) rowView.findViewById(R.id.name);
        TextView cNumberView = (TextView) rowView.findViewById(R.id.number);
        TextView callAmountView = (TextView) rowView.findViewById(R.id.call_amt);
        TextView callTimeView = (TextView) rowView.findViewById(R.id.call_sec);

        FundTransferRecord thisRow = items.get(position);
        cNumberView.setText("From: "+thisRow.getFrom());

        cNameView.setText("To: "+thisRow.getTo());
        Date date = null;
        try {
            // Expects the record date as text in yyyy-MM-dd HH:mm:ss form. The output keeps the
            // day, the short month name in the default locale and the year, and drops the time.
            // A date in another form is shown as it came.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(thisRow.getDate()));
            formattedDate = new SimpleDateFormat("dd MMM yyyy").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = String.valueOf(thisRow.getDate());
        }
        callTimeView.setText(formattedDate);
        // Keeps at most the first six characters of the amount's text, so 12.34567 is shown as $12.345.
        // The value is cut, not rounded.
        callAmountView.setText("$" + thisRow.getAmount().substring(0, Math.min(6, thisRow.getAmount().length())));

        return rowView;
    }
}
