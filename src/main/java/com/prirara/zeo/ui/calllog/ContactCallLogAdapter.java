/*
 * Renders grouped call-log rows showing the name with its call count, the duration, the number and
 * the date, plus a contact photo or letter tile. Tapping the calling image hands the row's number
 * to the CallLogListener given at construction. Tapping the contact image toggles that number in
 * CallLogFragment's static selectedNumbers and repaints the row. Because selection lives in that
 * shared collection, it survives row rebuilds.
 */
package com.prirara.zeo.ui.calllog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zella.dialer.app.R;
import com.prirara.zeo.ui.callhistory.CallLogFragment;
import com.prirara.zeo.ui.listeners.CallLogListener;
import com.prirara.zeo.utils.AppUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ContactCallLogAdapter extends ArrayAdapter<String> {
    private final Context context;
    ArrayList<CallLogRecord> items;
   private CallLogListener callListener;
    public ContactCallLogAdapter(Context context, ArrayList itemsArrayList, CallLogListener callLogListener) {
        super(context, R.layout.activity_callloglist,itemsArrayList);
        this.callListener=callLogListener;
        this.context = context;
        items = itemsArrayList;
    }
    /**
     * Looks the number up in the contacts provider and shows the stored photo when its URI is
     * non-empty. Without a photo, a named contact gets its letter tile.
     */
    public void loadContactPhoto(ImageView contactImage, String number, String contactName){
        ContentResolver cr = context.getContentResolver();
        // Asks the contacts provider for contacts whose phone number matches, requesting only the
        // photo URI column. Uri.encode keeps characters such as + or # inside the path segment.
        Cursor mcursor = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),new String[]{ContactsContract.PhoneLookup.PHOTO_URI},null,null,null);
        boolean photoSet = false;
        // Only the first matching contact is used. With no match, photoSet stays false and the
        // letter tile is tried.
        if (mcursor.moveToFirst()) {
            String imageUri = mcursor.getString(
                    mcursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
            if (imageUri != null && !imageUri.equals("")){
                try {
                    // Any failure while loading the bitmap is caught below and ignored, leaving
                    // photoSet false so the letter tile is drawn instead.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, Uri.parse(imageUri));
                    contactImage.setImageBitmap(bitmap);
                    photoSet = true;

                } catch (FileNotFoundException e) {

                } catch (IOException e) {

                } catch (Exception ex) {

                }

            }
        }
        mcursor.close();
        // This name test ignores case, while getView's test is exact. A name such as unknown in
        // lower case therefore reaches this method but gets no letter tile.
        if (!photoSet && !contactName.equalsIgnoreCase("UnKnown")) {
            Bitmap bit = AppUtils.getLetterTileBitmap(context, contactName);
            contactImage.setImageBitmap(bit);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated for every position, so the highlight and click handlers below are
        // set up afresh each time.
        View rowView = inflater.inflate(R.layout.activity_callloglist, parent, false);

        TextView cNameView = (TextView) rowView.findViewById(R.id.name);
        TextView cNumberView = (TextView) rowView.findViewById(R.id.number);
        ImageView cContactImage = (ImageView) rowView.findViewById(R.id.caller_image);
        ImageView cImageView = (ImageView) rowView.findViewById(R.id.calling_image);

       // Declared final so the click handlers below can capture this position's record.
       final CallLogRecord thisRow = items.get(position);
        String cName="";
        // Count must be non-null here. A count of 1 shows the bare name, while Home with count 3
        // shows Home(3).
        if (!thisRow.getCount().equals("1")){
            cName = thisRow.getName() +"(" + thisRow.getCount() +")";
        }else{
            cName = thisRow.getName();
        }
         String callTime = (thisRow.getDuration() == null)
                ? "0:0"
                : thisRow.getDuration();
        Spannable durationSpannable=new SpannableString(callTime);
        // Pushes the duration to the far edge of the line, at 70% size in dark gray, after a tab.
        durationSpannable.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0,
                durationSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationSpannable.setSpan(new RelativeSizeSpan(.70f), 0, durationSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        durationSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, durationSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cNameView.setText(TextUtils.concat(cName, "\t", durationSpannable));
         String callTimes=thisRow.getDate();
        Spannable timeSpannable=new SpannableString(callTimes);
        timeSpannable.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0,
                timeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeSpannable.setSpan(new RelativeSizeSpan(.70f), 0, timeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, timeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cNumberView.setText(TextUtils.concat(thisRow.getNumber(),"\t", timeSpannable));
        // The exact match on Unknown skips the contacts query for unnamed rows. getName must
        // return non-null here.
        if (!thisRow.getName().equals("Unknown")){
            loadContactPhoto(cContactImage,thisRow.getNumber(),thisRow.getName());
        }
        // A rebuilt row keeps the highlight of a selected number.
        if (CallLogFragment.selectedNumbers.contains(thisRow.getNumber())) {
            ((View) cContactImage.getParent()).setBackgroundColor(Color.GRAY);
        }
        // Tapping the calling image passes only the number on; the listener decides what happens
        // with it.
        cImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callListener.onCallClick(thisRow.getNumber());
            }
        });

        cContactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contact image's parent is the same view that is tinted when a selected row
                // is rebuilt above, so the highlight and the toggle act on one view.
                ViewGroup rowView = (ViewGroup) view.getParent();
                // Selection is kept by number, so rows that share a number share selection state.
                // Only the tapped row repaints now; the others update on their next rebuild. A
                // number is added only when absent, so this code never stores it twice.
                if(CallLogFragment.selectedNumbers.contains(thisRow.getNumber())){
                    Log.e("DeSelected Contact Nmbr",thisRow.getNumber());
                    CallLogFragment.selectedNumbers.remove(thisRow.getNumber());
                    rowView.setBackgroundColor(Color.TRANSPARENT);
                }else{
                    Log.e("Selected Contact Number",thisRow.getNumber());
                    CallLogFragment.selectedNumbers.add(thisRow.getNumber());
                    rowView.setBackgroundColor(Color.GRAY);
                }
            }
        });
        return rowView;
    }
}
