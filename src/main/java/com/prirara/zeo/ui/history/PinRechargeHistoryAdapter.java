package com.prirara.zeo.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zella.dialer.app.R;
import com.prirara.zeo.ui.model.PaymentRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The superclass is given the same list as items, so its row count follows that list. Rows are
 * read through the typed items field.
 */
public class PinRechargeHistoryAdapter extends ArrayAdapter<String> {
    private final Context context;
    String formattedDate;
    ArrayList<PaymentRecord> items;
    public PinRechargeHistoryAdapter(Context context, ArrayList itemsArrayList) {
        super(context, R.layout.activity_pinrecharge_history,itemsArrayList);
        this.context = context;
        items = itemsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.activity_pinrecharge_history, parent, false);

        TextView beforeView = (TextView) rowView.findViewById(R.id.before);
        TextView afterView = (TextView) rowView.findViewById(R.id.after);
        TextView callAmountView = (TextView) rowView.findViewById(R.id.call_amt);
        TextView callTimeView = (TextView) rowView.findViewById(R.id.call_sec);

        PaymentRecord thisRow = items.get(position);
        afterView.setText("PaymentType: "+thisRow.getPaymentType());

        beforeView.setText("Before Bal:$ "+thisRow.getBeforeBalance());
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
        // Keeps at most the first six characters of the amount's text, so 150.2500 is shown as $150.25.
        // The value is cut, not rounded.
        callAmountView.setText("$" + thisRow.getAmount().substring(0, Math.min(6, thisRow.getAmount().length())));

        return rowView;
    }
}
