/*
 * Shows one contact in a bottom sheet that opens fully expanded. The contact URI goes from
 * newInstance's arguments, or from saved state, into setContactUri during onActivityCreated.
 * setContactUri queries the contact row, sets the toolbar title and photo, and then either loads
 * the phone numbers or shows a toast and dismisses. Phone rows become PhoneNumber items in a
 * ListView, and tapping one opens DialpadFragment and closes this sheet. All view lookups go
 * through contentView, which setupDialog inflates and the loaders rely on.
 */
package com.prirara.zeo.ui.callhistory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zella.dialer.app.R;
import com.prirara.zeo.ui.contacts.PhoneNumber;
import com.prirara.zeo.ui.contacts.PhoneNumberAdapter;
import com.prirara.zeo.ui.listeners.CallLogListener;
import com.prirara.zeo.ui.generic.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactDetailDialog extends BottomSheetDialogFragment {

    /**
     * Holds the dialog built in onCreateDialog, cast from the superclass result.
     */
    BottomSheetDialog bottomSheetDialog;
    ListView phoneList;
    PhoneNumberAdapter adapter;
    /**
     * Backing list handed to PhoneNumberAdapter; showPhoneNumbers appends to it.
     */
    private final ArrayList<PhoneNumber> list = new ArrayList<>();
    /**
     * Set to the PhoneNumber of the row last tapped in the phone list.
     */
    PhoneNumber entry = null;

    /**
     * Stores the URI in the arguments Bundle, where onActivityCreated finds it on a first start.
     */
    public static ContactDetailDialog newInstance(Uri contactUri) {
        ContactDetailDialog dialog = new ContactDetailDialog();

        Bundle bundle = new Bundle();
        // The same key is read back in onActivityCreated, both from the arguments and from the
        // saved state written by onSaveInstanceState, so the three must stay identical.
        bundle.putParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI", contactUri);
        dialog.setArguments(bundle);

        return dialog;
    }

    /* The hosting activity, which must implement the interaction listener */
    private CallLogListener mListener;

    private Uri mContactUri;

    /**
     * Set true by loadContactDetails when HAS_PHONE_NUMBER is positive; nothing in this class
     * resets it to false.
     */
    boolean has_phone_no = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is checked only when the context is an Activity; a host activity not
        // implementing CallLogListener fails here with a message naming it.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            try {
                mListener = (CallLogListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnContactsInteractionListener");
            }
        }

    }

    /**
     * Both branches go through setContactUri, which loads the details at once, so a recreated
     * fragment queries the contact again.
     */
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // If savedState is non-null, the contact URI is taken from it (onSaveInstanceState).
        // Otherwise, retrieve the contact's URI from the fragment arguments
        if (savedState == null) {
            final Bundle args = getArguments();
            // Missing arguments pass null on as the contact URI.
            setContactUri(args != null ? args.<Uri>getParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI") : null);

        } else {
            // Sets the contact from the URI stored in the saved state bundle
            setContactUri(savedState.<Uri>getParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI"));

        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onActivityCreated reads when savedState is non-null.
        outState.putParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI", mContactUri);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Forces STATE_EXPANDED on show; without it the sheet would open at its collapsed peek
        // height.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // design_bottom_sheet is the frame BottomSheetDialog wraps content in, and it
                // carries the BottomSheetBehavior.
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });
        return bottomSheetDialog;
    }

    /**
     * Reads only the first row of the contact query. If the cursor is empty, name, id and photo
     * stay null, so the title is set to null, the photo is skipped, and the phone branch depends
     * on has_phone_no from earlier calls.
     */
    private void loadContactDetails() {

        String name = null;
        String id = null;
        String photo_uri = null;

        if (getActivity() != null) {

            Cursor cursor = getActivity().getContentResolver().query(mContactUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    photo_uri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                    // HAS_PHONE_NUMBER is an integer column read here as text; any value above
                    // zero counts as having numbers.
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        has_phone_no = true;
                    }
                }

                setToolbarTitle(name);
                loadContactPhoto(photo_uri);
                if (has_phone_no) {
                    Log.e("phone numbers next", "it has phone numer");
                    // The contact's _ID is passed on and used as the CONTACT_ID filter for the
                    // phone rows.
                    loadPhoneNumbers(id);

                } else {
                    Toast.makeText(getActivity(), "No phone numbers found !", Toast.LENGTH_SHORT).show();
                    // Without phone numbers there is nothing to list, so the sheet closes after
                    // the toast.
                    dismiss();
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }


    }

    private void setToolbarTitle(String name) {
        // Does nothing if the inflated layout has no toolbar_layout; the expanded title takes the
        // call_button_color resource.
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) contentView.findViewById(R.id.toolbar_layout);
        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitle(name);
            collapsingToolbarLayout.setExpandedTitleTextColor(ColorStateList.valueOf(getResources().getColor(R.color.call_button_color)));

        }
    }

    public void loadPhoneNumbers(String id) {
        // Keyed by number, so a number saved twice appears once with the label of the last row
        // read. For example, one number stored as Home and then as Mobile yields a single Mobile
        // entry. HashMap iteration order also means the list need not follow query order.
        Map<String, String> resultsMap = new HashMap<>();
        if (getActivity() != null) {
            Cursor pnCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            if (pnCursor != null) {
                while (pnCursor.moveToNext()) {
                    int phoneType = pnCursor.getInt(pnCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String phNumber = pnCursor.getString(pnCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    switch (phoneType) {

                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            resultsMap.put(phNumber, "Home");
                            Log.e("(home number)", phNumber);
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            resultsMap.put(phNumber, "Mobile");
                            Log.e("(mobile number)", phNumber);
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            resultsMap.put(phNumber, "Work");
                            Log.e("(work number)", phNumber);
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                            resultsMap.put(phNumber, "Other");
                            Log.e("(other number)", phNumber);
                            break;
                        // Any type other than home, mobile or work, including custom types, is
                        // labelled Other.
                        default:
                            resultsMap.put(phNumber, "Other");
                            Log.e("(other number)", phNumber);
                            break;
                    }
                }
                pnCursor.close();
                // Reached only when the phone query returned a cursor.
                showPhoneNumbers(resultsMap);
            }
        }
    }

    /**
     * Dismisses the fragment when the user drags the sheet fully hidden, so the fragment is closed
     * along with the sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {

            Log.e("State Changed", "" + newState);

            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Inflated in setupDialog; read by setToolbarTitle, loadContactPhoto and showPhoneNumbers.
     */
    private View contentView;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // After setContentView, the parent of contentView is the sheet frame inside a
        // CoordinatorLayout, and its layout params hold the behavior.
        super.setupDialog(dialog, style);

        // Get the content view
        contentView = View.inflate(getContext(), R.layout.contact_detail_item, null);

        // Set the content view
        dialog.setContentView(contentView);

        // Get the coordinator layout behavior
        CoordinatorLayout.Behavior params = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();

        // Set the callback
        if (params != null && params instanceof BottomSheetBehavior) {
            // The callback is attached only when the behavior really is a BottomSheetBehavior;
            // otherwise hiding the sheet does not dismiss the fragment.
            BottomSheetBehavior behavior = (BottomSheetBehavior) params;
            behavior.setBottomSheetCallback(bottomSheetCallback);
        }
    }

    /**
     * Converts each map entry to a PhoneNumber and appends it to list. It then builds a new
     * adapter over list and binds it to the phone ListView.
     */
    private void showPhoneNumbers(Map<String, String> resultsMap) {

        for (Map.Entry<String, String> entry : resultsMap.entrySet()) {
            Log.e("Phone numbers", entry.getKey() + "/" + entry.getValue());
            PhoneNumber phoneNumber = new PhoneNumber();
            phoneNumber.setNumber(entry.getKey().toString());
            phoneNumber.setLabel(entry.getValue().toString());
            list.add(phoneNumber);
        }

        adapter = new PhoneNumberAdapter(getActivity(), list);
        phoneList = (ListView) contentView.findViewById(R.id.contact_detail_phone_list);
        phoneList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition returns the adapter's item, which here is a PhoneNumber from
                // list.
                entry = (PhoneNumber) phoneList.getItemAtPosition(i);
                String selectedphoneno = entry.getNumber();

                try {
                    if (AppConfig.debug) {
                        Log.e("selected phone no", selectedphoneno + " ");
                    }

                    // The dialpad is shown through this fragment's manager before dismiss removes
                    // this sheet.
                    BottomSheetDialogFragment dialpad = DialpadFragment.newInstance(selectedphoneno);
                    dialpad.show(getFragmentManager(), dialpad.getTag());
                    dismiss();
                } catch (Exception ex) {
                    if (AppConfig.debug) {
                        Log.e("getting child logs", ex.getMessage(), ex);
                    }
                }


            }
        });
    }


    /**
     * Loads the contact photo and sets the image to the view
     */
    private void loadContactPhoto(String photoUri) {
        // A null or empty URI leaves the layout's default image. Any exception while decoding is
        // swallowed, so the image view keeps whatever it showed before.
        try {
            if (photoUri != null && !photoUri.equals("")) {
                ImageView imageView = (ImageView) contentView.findViewById(R.id.contact_detail_image);
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(photoUri));
                imageView.setImageBitmap(bitmap);
            }

        } catch (IOException ex) {
        } catch (Exception ex) {
        }

    }

    /**
     * Sets the Contact Uri for this view and loads the contact's details
     *
     * @param contactUri Lookup URI for the contact
     */

    public void setContactUri(Uri contactUri) {
        // Stores the contact Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On HONEYCOMB and later the given URI is used directly.
            mContactUri = contactUri;
        } else {
            // Before HONEYCOMB the URI is resolved with lookupContact, which returns a contact
            // content URI from a lookup URI.
            mContactUri = ContactsContract.Contacts.lookupContact(getActivity().getContentResolver(), contactUri);
        }

        // Every call queries the contact again and updates the sheet, so setting the URI has an
        // immediate effect on the UI.
        loadContactDetails();

        Log.e("mContactUri", "setContact: " + mContactUri);
    }
}
