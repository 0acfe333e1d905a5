/*
 * Binds PhoneNumber items to the built-in two-line list row, with the number in text1 and the
 * label in text2.
 */
package com.prirara.zeo.ui.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists a contact's numbers, each row with the number above its label.
 */
public class PhoneNumberAdapter extends ArrayAdapter<PhoneNumber> {

    public PhoneNumberAdapter(Context context, List<PhoneNumber> numbers) {
        super(context, android.R.layout.simple_list_item_2, numbers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one, else inflates the same built-in layout the
        // constructor names.
        View rowView = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        // Both texts are set on every call so a reused row shows nothing from its previous item.
        PhoneNumber phoneNumber = getItem(position);
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(phoneNumber.getNumber());
        ((TextView) rowView.findViewById(android.R.id.text2)).setText(phoneNumber.getLabel());
        return rowView;
    }
}
