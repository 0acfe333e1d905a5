/*
 * Lists device contacts sorted by name once READ_CONTACTS is granted, asking for it if needed.
 * Each row shows the contact's thumbnail or a letter tile. A tap opens ContactDetailDialog for
 * that contact's URI. The contacts list built in loadContacts backs both the adapter and the click
 * handler, so positions match.
 */
package com.prirara.zeo.ui.callhistory;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zella.dialer.app.R;
import com.prirara.zeo.utils.AppUtils;
import com.prirara.zeo.utils.ContactUtils;

import java.util.ArrayList;

/**
 * The Contacts tab: the device's contacts with their photo or a letter tile; a tap opens the
 * contact's numbers.
 */
public class ContactsFragment extends Fragment {

    /**
     * id is the contact _ID, used to build the URI passed to ContactDetailDialog.
     */
    static class Contact {
        long id;
        String name;
        String photoUri;
    }

    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        // Without the permission the list stays without an adapter until the result callback
        // grants it.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            loadContacts();
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked. grantResults is empty when the request is cancelled, and a
        // denial leaves the list empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    void loadContacts() {
        final ArrayList<Contact> contacts = new ArrayList<>();
        // A null cursor leaves the list empty.
        Cursor cursor = getActivity().getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_THUMBNAIL_URI}, null, null,
                Contacts.DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.id = cursor.getLong(0);
                contact.name = cursor.getString(1);
                contact.photoUri = cursor.getString(2);
                contacts.add(contact);
            }
            cursor.close();
        }
        // Computed once and used to size every photo decode.
        final int size = ContactUtils.getListPreferredItemHeight(getActivity());
        listView.setAdapter(new ArrayAdapter<Contact>(getActivity(), R.layout.activity_callloglist, contacts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, so every view field is set again below to clear the
                // previous contact's data.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.activity_callloglist, parent, false);
                Contact contact = getItem(position);
                ((TextView) row.findViewById(R.id.name)).setText(contact.name);
                row.findViewById(R.id.calling_image).setVisibility(View.GONE);
                // The photo is decoded on the UI thread at each getView call. A missing URI or a
                // failed load falls back to a letter tile from the name.
                Bitmap photo = contact.photoUri == null ? null : ContactUtils.loadContactPhoto(contact.photoUri, size, getActivity());
                ((ImageView) row.findViewById(R.id.caller_image)).setImageBitmap(photo != null ? photo
                        : AppUtils.getLetterTileBitmap(getContext(), contact.name));
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The lookup URI is Contacts.CONTENT_URI with the _ID appended.
                ContactDetailDialog.newInstance(ContentUris.withAppendedId(Contacts.CONTENT_URI, contacts.get(position).id))
                        .show(getFragmentManager(), "contact");
            }
        });
    }
}
